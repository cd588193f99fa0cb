// Stand-in for Icepick's icepick.Bundler: only the type of the injectors' bundler map.
package icepick;

public interface Bundler<T> {
}
