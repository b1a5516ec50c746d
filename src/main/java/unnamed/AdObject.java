package unnamed;

/** A cached ad of a unit id. */
public class AdObject {
    public Object ad;
}
