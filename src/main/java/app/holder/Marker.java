package app.holder;

/**
 * 标记接口
 */
public interface Marker {
}
