/*
 * Holds the editor's open document as plain fields. The document is either a file path, set with
 * setFile, or a content uri with its display name, set with setUri. It also holds the
 * unsaved-changes flag and a count of fragment creations. As a ViewModel it survives configuration
 * changes, so the count keeps rising across recreations unless a caller resets it with
 * setFragmentOnCreateCount.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import java.io.File;

/**
 * What the editor screen has open, shared by EditActivity and its EditFragment.
 */
public class EditViewModel extends ViewModel {
    private String action;
    private String dirpath;
    private String filepath;
    private String filename;
    private String uri;
    private boolean hasChanges = false;
    private int fragmentOnCreateCount = 0;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDirpath() {
        return dirpath;
    }

    public void setDirpath(String dirpath) {
        this.dirpath = dirpath;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * The file's folder becomes the folder that "save as" writes to.
     */
    public void setFile(File file) {
        // A file with no parent, such as a bare name, makes getParent return null, so dirpath
        // becomes null.
        this.dirpath = file.getParent();
        this.filepath = file.getAbsolutePath();
        this.filename = file.getName();
    }

    public String getUri() {
        return uri;
    }

    /**
     * dirpath and filepath are left as they were, so values from an earlier setFile stay.
     */
    public void setUri(String uri, String filename) {
        this.uri = uri;
        this.filename = filename;
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public int getFragmentOnCreateCount() {
        return fragmentOnCreateCount;
    }

    public void setFragmentOnCreateCount(int fragmentOnCreateCount) {
        this.fragmentOnCreateCount = fragmentOnCreateCount;
    }

    public void onFragmentCreated() {
        fragmentOnCreateCount++;
    }
}
