/*
 * Pairs a payload with a nullable Integer code and an hm1 priority; both factories pass a null
 * code and differ only in choosing HIGHEST or DEFAULT.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PriorityEvent<T> {

    public static <T> PriorityEvent<T> createHighest(T payload) {
        return new hf<>(null, payload, hm1.HIGHEST);
    }

    public static <T> PriorityEvent<T> createDefault(T payload) {
        return new hf<>(null, payload, hm1.DEFAULT);
    }

    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract hm1 getPriority();
}
