/*
 * Message with six optional string fields, numbered 1 to 6, each paired with a presence flag that
 * its setter sets. writeTo and getSerializedSize walk the fields in number order and include only
 * the flagged ones. getSerializedSize also records the total in cachedSize. mergeFrom reads tagged
 * strings back through the same setters.
 */
package app.net;

import java.io.IOException;

public final class TrackingMessage extends MessageBase {
    /**
     * A field counts as present only after its setter runs, so an explicitly set empty string is
     * written while the default empty value is omitted.
     */
    private boolean hasSource;
    private String source = "";
    private boolean hasTarget;
    private String target = "";
    private boolean hasTitle;
    private String title = "";
    private boolean hasContent;
    private String content = "";
    private boolean hasDetail;
    private String detail = "";
    private boolean hasNote;
    private String note = "";
    /**
     * -1 marks a size not yet computed. Setters do not reset it, so it holds whatever the last
     * getSerializedSize call produced.
     */
    private int cachedSize = -1;

    public TrackingMessage setNote(String note) {
        hasNote = true;
        this.note = note;
        return this;
    }

    public boolean hasNote() {
        return hasNote;
    }

    @Override
    public int getCachedSize() {
        // Computes the size on first use and returns the stored value after that.
        if (cachedSize < 0) {
            getSerializedSize();
        }
        return cachedSize;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        // The order and field numbers here must match getSerializedSize and the tags in mergeFrom,
        // or sizes and parsing will disagree.
        if (hasSource()) {
            output.writeString(1, getSource());
        }
        if (hasTarget()) {
            output.writeString(2, getTarget());
        }
        if (hasTitle()) {
            output.writeString(3, getTitle());
        }
        if (hasContent()) {
            output.writeString(4, getContent());
        }
        if (hasDetail()) {
            output.writeString(5, getDetail());
        }
        if (hasNote()) {
            output.writeString(6, getNote());
        }
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        if (hasSource()) {
            size += CodedOutput.computeStringSize(1, getSource());
        }
        if (hasTarget()) {
            size += CodedOutput.computeStringSize(2, getTarget());
        }
        if (hasTitle()) {
            size += CodedOutput.computeStringSize(3, getTitle());
        }
        if (hasContent()) {
            size += CodedOutput.computeStringSize(4, getContent());
        }
        if (hasDetail()) {
            size += CodedOutput.computeStringSize(5, getDetail());
        }
        if (hasNote()) {
            size += CodedOutput.computeStringSize(6, getNote());
        }
        // Stored so that getCachedSize can answer without recomputing.
        cachedSize = size;
        return size;
    }

    public String getSource() {
        return source;
    }

    public TrackingMessage setSource(String source) {
        hasSource = true;
        this.source = source;
        return this;
    }

    @Override
    public TrackingMessage mergeFrom(CodedInput input) {
        while (true) {
            int tag = input.readTag();
            // A zero tag ends parsing normally, and the byte-array mergeFrom then checks for it.
            if (tag == 0) {
                return this;
            }
            // Each tag is the field number times 8 plus 2, so 10 is field 1 and 50 is field 6,
            // matching writeTo. A repeated tag overwrites the earlier value.
            if (tag == 10) {
                setSource(input.readString());
            } else if (tag == 18) {
                setTarget(input.readString());
            } else if (tag == 26) {
                setTitle(input.readString());
            } else if (tag == 34) {
                setContent(input.readString());
            } else if (tag == 42) {
                setDetail(input.readString());
            } else if (tag == 50) {
                setNote(input.readString());
            } else if (!parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public boolean hasSource() {
        return hasSource;
    }

    public String getTarget() {
        return target;
    }

    public TrackingMessage setTarget(String target) {
        hasTarget = true;
        this.target = target;
        return this;
    }

    public boolean hasTarget() {
        return hasTarget;
    }

    public String getTitle() {
        return title;
    }

    public TrackingMessage setTitle(String title) {
        hasTitle = true;
        this.title = title;
        return this;
    }

    public boolean hasTitle() {
        return hasTitle;
    }

    public String getContent() {
        return content;
    }

    public TrackingMessage setContent(String content) {
        hasContent = true;
        this.content = content;
        return this;
    }

    public boolean hasContent() {
        return hasContent;
    }

    public String getDetail() {
        return detail;
    }

    public TrackingMessage setDetail(String detail) {
        hasDetail = true;
        this.detail = detail;
        return this;
    }

    public boolean hasDetail() {
        return hasDetail;
    }

    public String getNote() {
        return note;
    }
}
