package com.nd.android.pandareader.util.skin;

/** Marks the views that SkinManager.applySkinByType(SkinElement.class, root) reaches. */
public interface SkinElement extends Skinnable {
}
