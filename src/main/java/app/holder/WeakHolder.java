package app.holder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 弱引用持有类
 * 用于管理对象的弱引用，避免内存泄漏
 * 
 * @param <T> 被持有对象的类型
 */
public abstract class WeakHolder<T> implements Holder<T> {
    
    /**
     * 弱引用对象
     * 持有对目标对象的弱引用，不会阻止目标对象被垃圾回收
     */
    public WeakReference<T> ref;
    
    public List<io.reactivex.disposables.Disposable> listeners = new ArrayList<>();
    
    public List<retrofit2.Call> items = new ArrayList<>();

    /**
     * 设置目标对象
     * 创建对目标对象的弱引用
     * 
     * @param t 要设置的目标对象
     */
    public void setTarget(T t) {
        // Each call replaces the reference; the target may be collected any time after, so
        // ref.get() can return null.
        ref = new WeakReference<>(t);
    }
}
