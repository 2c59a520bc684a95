package ru.soldeza.mobileinput;

/**
 * Interface for storing screen height measured when no keyboard shown
 */
public interface IScreenHeightSetter {
    /**
     * Store screen height when no keyboard is shown
     *
     * @param screenHeight The height without keyboard
     */
    void setScreenHeight(int screenHeight);
}
