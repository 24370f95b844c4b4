/*
 * Exposes three Firebase database paths as LiveData, each created on the first get and kept for
 * the ViewModel's lifetime. The first call attaches a value listener that stays attached, so every
 * later change at that path pushes a fresh value to observers; repeat calls return the same
 * LiveData without a second listener. All three paths report cancellation into the single
 * versionError stream, so its observer can't tell which read failed.
 */
package com.fenvitix.mmc.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenvitix.mmc.model.ClassEntry;
import com.fenvitix.mmc.model.DataVersions;
import com.fenvitix.mmc.model.EducationLevel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the data versions, the classes and the subjects from the Firebase database. Each list is
 * read once, when it is first asked for; an entry's child key becomes its key.
 */
public class DataViewModel extends ViewModel {
    private MutableLiveData<DataVersions> dataVersions;
    /**
     * Built up front, unlike the others, because all three listeners write to it and it must exist
     * before any of them fires.
     */
    private final MutableLiveData<String> versionError = new MutableLiveData<>();
    private MutableLiveData<List<EducationLevel>> educationLevels;
    private MutableLiveData<List<ClassEntry>> subjectEntries;

    public LiveData<DataVersions> getDataVersions() {
        // The null check is the only guard against attaching a second listener; it isn't
        // synchronized, so these getters are meant to be called from the main thread.
        if (dataVersions == null) {
            dataVersions = new MutableLiveData<>();
            FirebaseDatabase.getInstance().getReference("data_versions").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // getValue maps the snapshot by field name; a path with no data yields null,
                    // which is posted as is.
                    dataVersions.setValue(snapshot.getValue(DataVersions.class));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    versionError.setValue(error.getMessage());
                }
            });
        }
        return dataVersions;
    }

    public LiveData<String> getVersionError() {
        return versionError;
    }

    public LiveData<List<EducationLevel>> getEducationLevels() {
        if (educationLevels == null) {
            educationLevels = new MutableLiveData<>();
            FirebaseDatabase.getInstance().getReference("classes").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The whole list is rebuilt on every change, so observers always receive a
                    // full replacement, never a partial update.
                    List<EducationLevel> levels = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        EducationLevel level = child.getValue(EducationLevel.class);
                        // Child keys must be numeric strings: a child keyed 6 gets key 6, while a
                        // non-numeric key throws NumberFormatException inside the callback.
                        level.setKey(Integer.parseInt(child.getKey()));
                        levels.add(level);
                    }
                    educationLevels.setValue(levels);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    versionError.setValue(error.getMessage());
                }
            });
        }
        return educationLevels;
    }

    public LiveData<List<ClassEntry>> getSubjectEntries() {
        if (subjectEntries == null) {
            subjectEntries = new MutableLiveData<>();
            FirebaseDatabase.getInstance().getReference("subjects").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    List<ClassEntry> entries = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        ClassEntry entry = child.getValue(ClassEntry.class);
                        // Same key rule as for classes: the child key, parsed to int, becomes the
                        // entry's key.
                        entry.setKey(Integer.parseInt(child.getKey()));
                        entries.add(entry);
                    }
                    subjectEntries.setValue(entries);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    versionError.setValue(error.getMessage());
                }
            });
        }
        return subjectEntries;
    }
}
