/*
 * Entry point that, only when the MIDlet-Jar-URL application property is present, initialises
 * logging, shows a GameScreen, copies JAD properties into static fields of MenuScreen and
 * GameController, and then starts a GameLoop over that screen. startApp and pauseApp do nothing.
 * destroyApp lets the screen clean up before the MIDlet reports itself destroyed.
 */
package ru.lanvetia.lebedka;

import javax.microedition.lcdui.Display;

import unnamed.GameController;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.Log;
import unnamed.MenuScreen;

/**
 * Точка входа: создаёт игровой экран, читает параметры из JAD
 * и запускает игровой цикл.
 */
public class MIDlet extends javax.microedition.midlet.MIDlet {

    public GameLoop gameLoop = null;
    public GameScreen gameScreen=null;

    public MIDlet () {
        String jarEntry;
        if ((jarEntry = getAppProperty("MIDlet-Jar-URL")) != null) {
                jarEntry.indexOf(".downloads.example");
                Log.init(this, true, 10000);
                gameScreen = new GameScreen( this );
                Display.getDisplay(this).setCurrent( gameScreen );
                // Загрузка параметров из JAD-файла игры
                MenuScreen.playerName = getAppProperty("Code");
                MenuScreen.playerTitle = getAppProperty("Short-Number");
                MenuScreen.playerNote = getAppProperty("Payment-Text");
                MenuScreen.labelOne = getAppProperty("Game1-Name");
                MenuScreen.valueOne = getAppProperty("Game1-Code");
                MenuScreen.labelTwo = getAppProperty("Game2-Name");
                MenuScreen.valueTwo = getAppProperty("Game2-Code");
                MenuScreen.labelThree = getAppProperty("Game3-Name");
                MenuScreen.valueThree = getAppProperty("Game3-Code");
                MenuScreen.serverUrl = getAppProperty("SiteURL");
                GameController.statusText = getAppProperty("No-SMS");
                // запускаем игровой цикл
                gameLoop = new GameLoop( gameScreen );
                gameLoop.start();
        }
    }

    public final void pauseApp() {
    }

    public final void startApp() {
    }

    public final  void destroyApp(boolean unconditional) {
        // gameScreen stays null when the constructor found no MIDlet-Jar-URL, so onDestroy is
        // skipped in that case.
        if (gameScreen != null) {
            gameScreen.onDestroy();
        }
        notifyDestroyed();
    }
}
