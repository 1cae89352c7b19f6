/*
 * A key that pairs a name with an index; two keys are equal when both the name and the index
 * match, and tag is not compared.
 */
package unnamed;

final class ResourceKey
{
    private String name;
    public int index;
    public int tag;

    public ResourceKey(final AppState appState, final int index, final String name) {
        this.index = index;
        this.name = name;
    }

    public final boolean equals(final Object o) {
        if (o instanceof ResourceKey) {
            final ResourceKey resourceKey = (ResourceKey)o;
            if (resourceKey.name.equals(this.name) && resourceKey.index == this.index) {
                return true;
            }
        }
        return false;
    }
}
