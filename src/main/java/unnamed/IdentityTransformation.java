/*
 * Returns the given resource unchanged and ignores the requested width and height. One shared
 * instance serves every T through an unchecked cast, because the class holds no per-type state.
 */
package unnamed;

public class IdentityTransformation<T> implements ResourceTransformation<T> {
    private static final ResourceTransformation<?> INSTANCE = new IdentityTransformation();

    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation) INSTANCE;
    }

    @Override // unnamed.ResourceTransformation
    public Resource<T> transform(Resource<T> resource, int width, int height) {
        return resource;
    }

    @Override // unnamed.ResourceTransformation
    public String getId() {
        return "";
    }
}
