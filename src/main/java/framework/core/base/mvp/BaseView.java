package framework.core.base.mvp;

/**
 * A view of the MVP screens: what a presenter talks to.
 */
public interface BaseView {
}
