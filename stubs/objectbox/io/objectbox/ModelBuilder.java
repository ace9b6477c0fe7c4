/*
 * In this stub the uid arguments, flags and last-id calls are ignored and property types are not
 * recorded. ObjectBox's ModelBuilder puts all of them into its binary model.
 */
package io.objectbox;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ObjectBox's ModelBuilder (objectbox-java 2.9.1): writes the model as text lines
 * "Entity=id" and "Entity.property=id", which BoxStore checks against the entities' _ classes.
 */
public class ModelBuilder {
    final StringBuilder model = new StringBuilder();

    public ModelBuilder lastEntityId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        return this;
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder(name);
    }

    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        final String name;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            model.append(name).append('=').append(id).append('\n');
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public EntityBuilder flags(int flags) {
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            return new PropertyBuilder(this.name + "." + name);
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        final String name;

        PropertyBuilder(String name) {
            this.name = name;
        }

        public PropertyBuilder id(int id, long uid) {
            model.append(name).append('=').append(id).append('\n');
            return this;
        }

        public PropertyBuilder flags(int flags) {
            return this;
        }
    }
}
