package common;

/**
 * The optional event file (event.doi or event-&lt;suffix&gt;.doi); its bytes are kept as read.
 */
public final class EventDoiFile {
    public byte[] data;

    public EventDoiFile(String path) {
        data = GameUtil.readResource(path);
    }
}
