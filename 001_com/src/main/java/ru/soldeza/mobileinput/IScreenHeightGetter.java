package ru.soldeza.mobileinput;

/**
 * Interface for getting stored screen height
 */
public interface IScreenHeightGetter {
    /**
     * Get portrait or landscape height (depending on current orientation)
     *
     * @return Screen height in pixels
     */
    int getScreenHeight();
}
