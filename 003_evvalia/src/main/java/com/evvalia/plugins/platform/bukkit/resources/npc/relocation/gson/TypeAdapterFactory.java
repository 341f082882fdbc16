package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

import com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.reflect.TypeToken;

/**
 * Creates type adapters for set of related types. Type adapter factories are
 * useful when an algorithm must be shared by multiple types. The Enum type
 * adapter is an example: it uses the {@code getDeclaringClass()} method
 * to find the enum type needed to deserialize a value.
 *
 * <h3>Example</h3>
 * Suppose we want a type adapter factory for the {@code Pair<A, B>} type. Note
 * that this type adapter works for <i>all</i> pair types:
 * <pre>   {@code
 *   public final class PairTypeAdapterFactory implements TypeAdapterFactory {
 *     public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
 *       Type t = type.getType();
 *       if (type.getRawType() != Pair.class) {
 *         return null;
 *       }
 *
 *       Type elementType = $Gson$Types.canonicalize(
 *           ((ParameterizedType) t).getActualTypeArguments()[0]);
 *       TypeAdapter elementAdapter = gson.getAdapter(TypeToken.get(elementType));
 *
 *       return (TypeAdapter<T>) newPairAdapter(elementAdapter);
 *     }
 *
 *     private <E> TypeAdapter<Pair<E>> newPairAdapter(TypeAdapter<E> elementAdapter) {
 *       return new PairTypeAdapter<E>(elementAdapter);
 *     }
 *   }}</pre>
 *
 * <p>Note that the {@code gson.getAdapter} call may return an adapter that was
 * created by a different factory. This is the mechanism by which factories can
 * be composed. In this example, the pair factory delegates to the element
 * factory. This way, a pair of strings will be serialized with one adapter, and
 * a pair of dates is serialized with another.
 *
 * <p>This example uses {@code instanceof} to detect that {@code getType()}
 * returns a {@code Pair<A, B>} for some type parameters {@code A} and {@code
 * B}. When this occurs, it extracts their common type {@code T}, and gets the
 * TypeAdapter for each of them. It uses these to directly construct the
 * Pair-specific type adapter.
 */
public interface TypeAdapterFactory {
  /**
   * Returns a type adapter for {@code type}, or null if this factory doesn't
   * support {@code type}.
   */
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
