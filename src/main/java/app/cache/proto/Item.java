/*
 * Holds a protobuf-lite message with a UTF-8 string name and a raw byte payload. Each field has
 * its own presence bit in bitField0_. dynamicMethod parses tags 10 and 18 into these fields and
 * merges another Item in through a Visitor. writeTo and getSerializedSize then emit or count only
 * the fields marked present. Parsing, building and the default-instance cases all start from the
 * frozen DEFAULT_INSTANCE.
 */
package app.cache.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class Item extends
        GeneratedMessageLite<Item, Item.Builder> implements
        ItemOrBuilder {
    /**
     * Created on first request in case 7. It is volatile so other threads see the parser only
     * after it is fully built.
     */
    public static volatile com.google.protobuf.Parser<Item> PARSER;
    public static final Item DEFAULT_INSTANCE = new Item();
    /**
     * Bit 1 marks name and bit 2 marks payload. A clear bit keeps the field off the wire even when
     * its value is non-empty.
     */
    public int bitField0_;
    public String name = "";
    public ByteString payload = ByteString.EMPTY;

    static {
        // The shared default is frozen once, in static initialization, because every builder and
        // parser starts from it.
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
                Item other = (Item) arg1;
                // Both presence flags go to the visitor with the values, so a merge can take
                // other's field only where other has it set.
                name = visitor.visitString((bitField0_ & 1) == 1, name, (other.bitField0_ & 1) == 1, other.name);
                payload = visitor.visitByteString((bitField0_ & 2) == 2, payload, (other.bitField0_ & 2) == 2, other.payload);
                // Presence bits are combined only for a merge. That way fields copied from other
                // are still written by writeTo.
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
                        // 10 is field 1 with wire type 2 (1*8+2) and 18 is field 2 with wire type
                        // 2 (2*8+2). Both are length-prefixed, and 0 ends the input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // readString decodes the bytes as text, while readBytes for payload
                            // keeps them raw. name's bit is set only after the read returns.
                            String s = input.readString();
                            bitField0_ |= 1;
                            name = s;
                        } else if (tag == 18) {
                            bitField0_ |= 2;
                            payload = input.readBytes();
                        } else if (!parseUnknownField(tag, input)) {
                            // An unrecognized tag is kept in unknownFields. When parseUnknownField
                            // returns false, reading stops at that tag.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Non-protobuf I/O failures are wrapped as InvalidProtocolBufferException
                        // before the RuntimeException, matching the branch above.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // Item has no repeated fields, so it has nothing extra to freeze.
                return null;
            case 4:
                return new Item();
            case 5:
                return new Builder();
            case 6:
                break;
            case 7:
                if (PARSER == null) {
                    synchronized (Item.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached after a stream parse or case 6; both return the default instance.
        return DEFAULT_INSTANCE;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        if ((bitField0_ & 1) == 1) output.writeString(1, name);
        // Example: a 3-byte payload writes tag byte 18, length 3, and then the 3 bytes.
        if ((bitField0_ & 2) == 2) output.writeBytes(2, payload);
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // A cached value other than -1 is returned directly. Otherwise the size is summed once and
        // stored.
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeStringSize(1, name);
        // Example: a 200-byte payload counts 1 tag + 2 length bytes + 200 = 203, since a length of
        // 128 or more needs a two-byte varint.
        if ((bitField0_ & 2) == 2) size += com.google.protobuf.CodedOutputStream.computeBytesSize(2, payload);
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder starts from DEFAULT_INSTANCE and adds no accessors.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Item, Item.Builder> implements
            ItemOrBuilder {
        public Builder() {
            super(Item.DEFAULT_INSTANCE);
        }
    }
}
