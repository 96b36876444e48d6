// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.persistence;

/**
 * Unlike Bukkit's interface, declares only three constants and no toPrimitive or fromPrimitive
 * conversion.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /** A type stored as itself. */
    final class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override
        public Class<P> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<P> getComplexType() {
            return type;
        }
    }
}
