package com.nd.android.pandareader.favorite.model;

/**
 * A marked range of a book's text: a selection, a highlight or a note.
 */
public class SelectionRange {
}
