/*
 * Holds a protobuf-lite message with an optional string title and a repeated list of Item
 * messages. Only title has a presence bit; items is absent when empty. dynamicMethod decodes tag
 * 10 as the title and each tag 18 as one more Item. The items list starts as the shared immutable
 * empty list and is copied before its first add, then frozen again in case 3. writeTo and
 * getSerializedSize emit the title if present, then every Item with a length prefix.
 */
package app.cache.proto;


import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class Section extends
        GeneratedMessageLite<Section, Section.Builder> implements
        SectionOrBuilder {
    /**
     * Built on first request in case 7. volatile makes the completed parser visible across
     * threads.
     */
    public static volatile com.google.protobuf.Parser<Section> PARSER;
    public static final Section DEFAULT_INSTANCE = new Section();
    /**
     * Bit 1 marks title. The items list has no presence bit.
     */
    public int bitField0_;
    public String title = "";
    /**
     * The shared empty list cannot be changed, so parsing swaps in a mutable copy before the first
     * add.
     */
    public com.google.protobuf.Internal.ProtobufList<Item> items = emptyProtobufList();

    static {
        // Keeps the shared default fixed for all builders, the parser and cases 0 and 6.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatches on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                Section other = (Section) arg1;
                // The visitor gets both title presence flags, while items is visited as a list
                // without flags.
                title = visitor.visitString((bitField0_ & 1) == 1, title, (other.bitField0_ & 1) == 1, other.title);
                items = visitor.visitList(items, other.items);
                // Only a merge combines presence bits, so a title merged from other stays marked
                // for output.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 2: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite registry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tagged fields until tag 0 or a field that cannot be skipped.
                while (!done) {
                    try {
                        // 10 is field 1 length-delimited and 18 is field 2 length-delimited
                        // (2*8+2). A tag of 0 ends the input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // The title is decoded first and bit 1 is set afterwards, so a failed
                            // read leaves the bit as it was.
                            String s = input.readString();
                            bitField0_ |= 1;
                            title = s;
                        } else if (tag == 18) {
                            // The first Item copies the immutable empty list. Later Items append,
                            // keeping wire order.
                            if (!items.isModifiable()) {
                                items = GeneratedMessageLite.mutableCopy(items);
                            }
                            items.add(input.readMessage(Item.DEFAULT_INSTANCE.getParserForType(), registry));
                        } else if (!parseUnknownField(tag, input)) {
                            // Unrecognized fields are stored in unknownFields. A false return from
                            // parseUnknownField stops reading.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Wraps the I/O error as InvalidProtocolBufferException, matching the
                        // other catch.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // Freezes items once parsing or building is done.
                items.makeImmutable();
                return null;
            case 4:
                return new Section();
            case 5:
                return new Builder();
            case 6:
                break;
            case 7:
                if (PARSER == null) {
                    synchronized (Section.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // The stream-parse case and case 6 finish here, returning the default instance.
        return DEFAULT_INSTANCE;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        if ((bitField0_ & 1) == 1) output.writeString(1, title);
        // Each Item is written as tag 18, its length and its bytes, in list order.
        for (int i = 0; i < items.size(); i++) output.writeMessage(2, items.get(i));
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A stored value other than -1 is returned without recounting.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        // Example: title "ab" adds 1 tag + 1 length + 2 = 4 bytes.
        if ((bitField0_ & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeStringSize(1, title);
        for (int i = 0; i < items.size(); i++) size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, items.get(i));
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder is seeded with DEFAULT_INSTANCE and declares no accessors.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Section, Section.Builder> implements
            SectionOrBuilder {
        public Builder() {
            super(Section.DEFAULT_INSTANCE);
        }
    }
}
