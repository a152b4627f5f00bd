package com.baidu.shucheng91.bookread.ndb.content.page;

import com.nd.android.pandareaderlib.parser.ndb.model.BaseLayer;
import com.nd.android.pandareaderlib.parser.ndb.model.LayerLink;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayer;

import java.util.List;

/**
 * The links of an open magazine page: the one whose layer is open (moved through with
 * movePrevious/moveNext) and the one the keys have selected.
 */
public class PageLayerProvider {
    private final PageLayer page;
    private int current = -1;
    private int selected = -1;

    public PageLayerProvider(PageLayer page) {
        this.page = page;
    }

    private List<LayerLink> links() {
        return page.getLinks();
    }

    public PageLayer getPageLayer() {
        return page;
    }

    /** The page the open layers lie over. */
    public PageLayer getParentLayer() {
        return page;
    }

    /** Link index (Integer.MAX_VALUE: the last one), which becomes the current one; null when there is none. */
    public LayerLink getLink(int index) {
        if (links().isEmpty() || index < 0) {
            return null;
        }
        current = Math.min(index, links().size() - 1);
        return links().get(current);
    }

    public LayerLink getCurrentLink() {
        return current >= 0 && current < links().size() ? links().get(current) : null;
    }

    public boolean movePrevious() {
        if (current <= 0) {
            return false;
        }
        current--;
        return true;
    }

    public boolean moveNext() {
        if (current + 1 >= links().size()) {
            return false;
        }
        current++;
        return true;
    }

    public LayerLink getSelectedLink() {
        return selected >= 0 && selected < links().size() ? links().get(selected) : null;
    }

    public LayerLink selectPreviousLink() {
        if (selected > 0) {
            selected--;
        }
        return getSelectedLink();
    }

    public LayerLink selectNextLink() {
        if (selected + 1 < links().size()) {
            selected++;
        }
        return getSelectedLink();
    }

    /** The selected link, which becomes the current one. */
    public LayerLink getActivatedLink() {
        if (getSelectedLink() != null) {
            current = selected;
        }
        return getSelectedLink();
    }

    /** The layer a link opens; null when the page has none for it. */
    public BaseLayer resolveLayer(LayerLink link) {
        if (link == null || link.layerIndex < 0 || link.layerIndex >= page.getLayers().size()) {
            return null;
        }
        return page.getLayers().get(link.layerIndex);
    }
}
