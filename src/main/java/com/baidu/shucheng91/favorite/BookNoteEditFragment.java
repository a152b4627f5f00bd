/*
 * Shows one book's notes in a list and, in edit mode, deletes the checked ones. loadNotes reads
 * every note under the book key into notes, then showNotes passes them through the colour filter
 * into shownNotes, which is the only list the adapter reads. Ticking a row puts the note's id into
 * checkedIds, and the delete button is enabled only while that set is not empty. Deleting removes
 * each checked id from the store, then reloads, which also clears the checks.
 */
package com.baidu.shucheng91.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookNoteData;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.controller.PageController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The notes of one book for BookNoteEditListActivity: extra "ids" is the key the readers keep a
 * book's notes under ("booknoteids"), "editMode" gives each note a check box and the delete button.
 * The colour row above the list (NoteColorFilter) hides the notes of the colours switched off.
 */
public class BookNoteEditFragment extends PageController implements NoteColorFilter.FilterListener {

    private View contentView;
    private String bookKey;
    private boolean editMode;
    private NoteColorFilter colorFilter;
    private TextView emptyView;
    private View deleteButton;
    /**
     * Every note loaded for the book key, before the colour filter is applied.
     */
    private final ArrayList<BookNoteData> notes = new ArrayList<>();
    private final ArrayList<BookNoteData> shownNotes = new ArrayList<>();
    /**
     * Keyed by note id rather than row position, so a check stays with its note when list rows are
     * recycled or the filter changes the order.
     */
    private final Set<Integer> checkedIds = new HashSet<>();
    private final NoteAdapter adapter = new NoteAdapter();

    @Override
    protected void onCreate(Bundle extras) {
        // Must run first: the delete button's visibility and loadNotes read editMode and bookKey.
        updateArguments(extras);
        contentView = LayoutInflater.from(activity).inflate(R.layout.book_note_edit_page, null);
        // Created before loadNotes, because showNotes calls filterNotes on it.
        colorFilter = new NoteColorFilter(contentView, this);
        ListView listView = contentView.findViewById(R.id.note_edit_list);
        listView.setAdapter(adapter);
        emptyView = contentView.findViewById(R.id.note_edit_empty);
        deleteButton = contentView.findViewById(R.id.note_edit_delete);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(v -> deleteChecked());
        loadNotes();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void updateArguments(Bundle arguments) {
        // Null arguments keep the previous key and mode.
        if (arguments != null) {
            bookKey = arguments.getString("ids");
            editMode = arguments.getBoolean("editMode");
        }
    }

    @Override
    public void refresh() {
        loadNotes();
    }

    @Override
    public void onFilterChanged() {
        // Checks are dropped so that a note hidden by the new filter cannot still be deleted.
        checkedIds.clear();
        showNotes();
    }

    private void loadNotes() {
        NoteMarkDao dao = new NoteMarkDao();
        dao.open();
        // The DAO is closed in finally, so a failed query does not leave it open.
        try {
            notes.clear();
            notes.addAll(dao.queryNotes(bookKey));
        } finally {
            dao.close();
        }
        checkedIds.clear();
        showNotes();
    }

    private void showNotes() {
        ArrayList<BookNoteData> filtered = colorFilter.filterNotes(notes);
        shownNotes.clear();
        // A null result from the filter counts as no notes, and the empty view is shown.
        if (filtered != null) {
            shownNotes.addAll(filtered);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shownNotes.isEmpty() ? View.VISIBLE : View.GONE);
        // After any reload, checkedIds is empty, so this leaves the button disabled until a row is
        // ticked.
        deleteButton.setEnabled(!checkedIds.isEmpty());
    }

    private void deleteChecked() {
        if (checkedIds.isEmpty()) {
            return;
        }
        NoteMarkDao dao = new NoteMarkDao();
        dao.open();
        try {
            // Each id is deleted once, since a set holds no duplicates; loadNotes then rereads the
            // store.
            for (int id : checkedIds) {
                dao.deleteNote(id);
            }
        } finally {
            dao.close();
        }
        loadNotes();
    }

    private class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownNotes.size();
        }

        @Override
        public BookNoteData getItem(int position) {
            return shownNotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The note's own id, not its position, so an id stays stable when filtering shifts
            // rows.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_note_edit_item, parent, false);
            }
            final BookNoteData note = getItem(position);
            ((TextView) convertView.findViewById(R.id.note_edit_chapter)).setText(note.getChapterName());
            ((TextView) convertView.findViewById(R.id.note_edit_text)).setText(note.getNoteText());
            CheckBox check = convertView.findViewById(R.id.note_edit_check);
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Detached first so restoring a recycled row does not fire the old note's listener: a
            // row reused from checked note 5 for unchecked note 8 would otherwise remove 5 from
            // checkedIds.
            check.setOnCheckedChangeListener(null);
            check.setChecked(checkedIds.contains(note.getId()));
            // Captures this binding's note, so a tick updates the note currently shown in the row.
            check.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    checkedIds.add(note.getId());
                } else {
                    checkedIds.remove(note.getId());
                }
                deleteButton.setEnabled(!checkedIds.isEmpty());
            });
            return convertView;
        }
    }
}
