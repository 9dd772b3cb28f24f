package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps the FileList XML element onto the FileItem elements written directly inside it.
 */
@Root(name = "FileList")
public class FileList {


	@ElementList(entry="FileItem", inline=true, required=false)
    protected List<FileItem> fileItem;

    /**
     * Returns the live list, which is created empty on first call, so it is never null.
     */
    public List<FileItem> getFileItem() {
        if (fileItem == null) {
            fileItem = new ArrayList<FileItem>();
        }
        return this.fileItem;
    }

}
