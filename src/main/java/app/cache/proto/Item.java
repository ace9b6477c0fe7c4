package app.cache.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a string name (field 1, bit 1) and bytes payload (field 2, bit 2); tags 10 and 18
 * are both length-delimited.
 */
public final class Item extends
        GeneratedMessageLite<Item, Item.Builder> implements
        ItemOrBuilder {
    public static volatile c.f.e.m<Item> PARSER;
    public static final Item DEFAULT_INSTANCE = new Item();
    public int bitField0_;
    public String name = "";
    public ByteString payload = ByteString.c_4;

    static {
        DEFAULT_INSTANCE.e();
    }

    @Override
    public final Object a(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatches on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1: {
                GeneratedMessageLite.i_2 visitor = (GeneratedMessageLite.i_2) arg0;
                Item other = (Item) arg1;
                // Each field is passed together with both messages' presence bits, masks 1 and 2.
                name = visitor.a((bitField0_ & 1) == 1, name, (other.bitField0_ & 1) == 1, other.name);
                payload = visitor.a((bitField0_ & 2) == 2, payload, (other.bitField0_ & 2) == 2, other.payload);
                if (visitor == GeneratedMessageLite.h_2.a) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 2: {
                c.f.e.d_2 input = (c.f.e.d_2) arg0;
                c.f.e.f_2 registry = (c.f.e.f_2) arg1;
                boolean done = false;
                // Reads tagged fields until tag 0 or a field that cannot be skipped.
                while (!done) {
                    try {
                        int tag = input.i();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // The string is read before bit 1 is set, so a failed read leaves both
                            // name and the bit as they were.
                            String s = input.g();
                            bitField0_ |= 1;
                            name = s;
                        } else if (tag == 18) {
                            bitField0_ |= 2;
                            payload = input.a();
                        } else if (!a(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // No repeated fields, so there is no list flag to clear.
                return null;
            case 4:
                return new Item();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked lazy init; volatile publishes the parser safely.
                if (PARSER == null) {
                    synchronized (Item.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.c_2<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<Item, Item.Builder> implements
            ItemOrBuilder {
        /**
         * The argument is never read; case 5 passes null. There is no no-argument constructor.
         */
        public Builder(BuilderAccess access) {
            super(Item.DEFAULT_INSTANCE);
        }
    }
}
