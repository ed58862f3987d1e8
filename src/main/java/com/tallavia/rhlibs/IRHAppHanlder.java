package com.tallavia.rhlibs;

/**
 * The app's answers to the game's questions, handed to RHPlatformHandler.init.
 */
public interface IRHAppHanlder {
    boolean isShowSplashScene();

    void showExitView();

    boolean isShowAboutBtn();

    boolean isShowRateGameBtn();

    boolean isGameEnable(String gmId);

    boolean isShowMoreGameBtn();

    String getGameAgeStr();

    String getRegistrationNum();

    void showMoreGame();

    void showAbout();

    String getGameTitleStr();
}
