package app.cache.proto;

import c.f.e.n;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a fixed64 timestamp (field 2, presence bit 1) and two repeated length-delimited
 * lists, sections (field 1) and blobs (field 3); the lists have no presence bits.
 */
public final class RecordBatch extends
        GeneratedMessageLite<RecordBatch, RecordBatch.Builder> implements
        RecordBatchOrBuilder {
    public static volatile c.f.e.m<RecordBatch> PARSER;
    public static final RecordBatch DEFAULT_INSTANCE = new RecordBatch();
    public int bitField0_;
    public long timestamp;
    public c.f.e.h_2.a_2<Section> sections = (c.f.e.h_2.a_2<Section>) (c.f.e.h_2.a_2) n.d;
    public c.f.e.h_2.a_2<ByteString> blobs = (c.f.e.h_2.a_2<ByteString>) (c.f.e.h_2.a_2) n.d;

    static {
        // Static initializers run in textual order, so this must stay below the DEFAULT_INSTANCE
        // field or it would see null.
        DEFAULT_INSTANCE.e();
    }

    /**
     * Cases follow the declaration order of MethodToInvoke constants; reordering that enum would
     * send calls to a different branch.
     */
    @Override
    public final Object a(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatches on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1: {
                GeneratedMessageLite.i_2 visitor = (GeneratedMessageLite.i_2) arg0;
                RecordBatch other = (RecordBatch) arg1;
                sections = visitor.a(sections, other.sections);
                timestamp = visitor.a((bitField0_ & 1) == 1, timestamp, (other.bitField0_ & 1) == 1, other.timestamp);
                blobs = visitor.a(blobs, other.blobs);
                // Presence bits are ORed in only for this one visitor; with any other visitor
                // bitField0_ keeps its own value.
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
                            // A list whose flag b is false is replaced before the first add; case
                            // 3 clears that flag on both lists.
                            if (!((c.f.e.c_2) sections).b) {
                                sections = GeneratedMessageLite.a(sections);
                            }
                            sections.add((Section) input.a(Section.DEFAULT_INSTANCE.d(), registry));
                        } else if (tag == 17) {
                            bitField0_ |= 1;
                            timestamp = input.b();
                        } else if (tag == 26) {
                            if (!((c.f.e.c_2) blobs).b) {
                                blobs = GeneratedMessageLite.a(blobs);
                            }
                            blobs.add(input.a());
                        } else if (!a(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                // Parsed values live in this instance; the method itself returns DEFAULT_INSTANCE
                // at the end.
                break;
            }
            case 3:
                ((c.f.e.c_2) sections).b = false;
                ((c.f.e.c_2) blobs).b = false;
                return null;
            case 4:
                return new RecordBatch();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked lazy init: volatile makes the parser built under the lock visible
                // to threads reading outside it.
                if (PARSER == null) {
                    synchronized (RecordBatch.class) {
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

    public static c.f.e.m<RecordBatch> parser() {
        return DEFAULT_INSTANCE.d();
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<RecordBatch, RecordBatch.Builder> implements
            RecordBatchOrBuilder {
        public Builder() {
            super(RecordBatch.DEFAULT_INSTANCE);
        }

        /**
         * The argument is never read; case 5 passes null.
         */
        public Builder(BuilderAccess access) {
            super(RecordBatch.DEFAULT_INSTANCE);
        }
    }
}
