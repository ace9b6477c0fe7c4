/*
 * A protobuf-lite message with one string field, number 1, encoded and decoded by hand-written
 * switch cases over the wire format. The runtime reaches builder creation, merging, parsing and
 * freezing through dynamicMethod, keyed by MethodToInvoke. A frozen DEFAULT_INSTANCE made in the
 * static block seeds each Builder and the lazily built PARSER. writeTo and getSerializedSize skip
 * the same empty value, so the memoized size matches the bytes written.
 */
package app.proto.video;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TextItem extends
        GeneratedMessageLite<TextItem, TextItem.Builder> implements
        TextItemOrBuilder {
    public static final TextItem DEFAULT_INSTANCE;
    public static volatile Parser<TextItem> PARSER;
    public String text_ = "";


    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        // An empty text is left out entirely, and unknown fields kept from a parse are written
        // after it.
        if (!text_.isEmpty()) output.writeString(1, text_);
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until the first call and cached afterwards, so text_ must
        // not change once sized. Example: text_ = "abc" costs 1 tag byte + 1 length byte + 3 bytes
        // = 5, plus any unknown fields.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if (!text_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(1, text_);
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<TextItem, Builder> implements
            TextItemOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED: {
                // A non-null result marks the message as initialized; no field is checked.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_MUTABLE_INSTANCE: {
                return new TextItem();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                TextItem other = (TextItem) arg1;
                // Presence is passed as a non-empty test, so the visitor sees an empty string as
                // unset on either side.
                text_ = visitor.visitString(!text_.isEmpty(), text_,
                        !other.text_.isEmpty(), other.text_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag gives 0 at end of input, which ends the loop; tag 10 is field 1
                        // with wire type 2, that is (1 << 3) | 2, a length-delimited string.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                String s = input.readString();

                                // A repeated field 1 overwrites, so the last one in the stream
                                // wins.
                                text_ = s;
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors are
                        // wrapped in RuntimeException; a plain IOException first becomes an
                        // InvalidProtocolBufferException with its message.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    } finally {
                    }
                }
            }
            // MERGE_FROM_STREAM has no return of its own and falls through to here after its loop,
            // returning DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER builds a single parser even when
                // threads race on the first call.
                if (PARSER == null) {
                    synchronized (TextItem.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }


    static {
        DEFAULT_INSTANCE = new TextItem();
        DEFAULT_INSTANCE.makeImmutable();
    }
}
