// Stand-in for JEI (not the real mod): a game registry as JEI sees it.
package mezz.jei.common.platform;

import java.util.stream.Stream;

public interface IPlatformRegistry<T> {
    boolean contains(T value);

    Stream<T> getValues();
}
