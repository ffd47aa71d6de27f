/*
 * Builds the four feature cards for the main screen from a stored ordering of card id strings. It
 * falls back to a fixed default set when the stored list is missing, too short, or does not yield
 * exactly four recognised cards. A lazily created singleton loads the cards once in its
 * constructor, and getCards returns that same list each time. Before returning, getCards may swap
 * the browser card's icon for a badge while a time window kept in settings is still open. reset
 * drops the singleton, so the next getInstance reloads from settings.
 */
package com.talrobex.privacy.work.manager;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.IconItemModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 主页功能卡片管理
 */
public class MainCardManager {

    /**
     * Ids as they appear in the stored string array; createCard and isKnownCardId both switch on
     * these, so a new id has to be added to both.
     */
    private final static String CARD_ID_BROWSER = "1001";    //私密浏览器
    private final static String CARD_ID_HIDDEN_APPS = "1002";  //隐藏
    private final static String CARD_ID_APP_LOCK = "1003";  //应用锁
    private final static String CARD_ID_PRIVATE_MSG = "1004";  //私密信息

    /**
     * Exact number of cards produced: a stored list that gives more is cut at this count, and one
     * that gives fewer is replaced by the defaults.
     */
    private final static int MAX_CARDS = 4;
    /**
     * volatile so the double-checked locking in getInstance lets other threads see a fully built
     * manager.
     */
    private static volatile MainCardManager sInstance;
    /**
     * Replaced wholesale by loadCards; getCards returns this very list, so callers share it with
     * the manager.
     */
    private ArrayList<IconItemModel> cards = new ArrayList<>();
    /**
     * This list is reused and cleared on every build. After a fallback, cards is a copy of this
     * list.
     */
    private final ArrayList<IconItemModel> defaultCards = new ArrayList<>();

    private MainCardManager() {
        // Cards are read from settings only here, so later setting changes are seen only after
        // reset forces a new instance.
        loadCards();
    }

    public static MainCardManager getInstance() {
        if (sInstance == null) {
            synchronized (MainCardManager.class) {
                if (sInstance == null) {
                    sInstance = new MainCardManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Default order is browser, app lock, private message, hidden apps, with the same type numbers
     * createCard gives those ids; the returned list is a new ArrayList, so changing it leaves
     * defaultCards alone.
     */
    private ArrayList<IconItemModel> buildDefaultCards() {
        defaultCards.clear();
        IconItemModel browser = new IconItemModel(R.drawable.icon_main_private_browser, R.string.title_private_browser, 1);
        defaultCards.add(browser);
        IconItemModel appLock = new IconItemModel(R.drawable.icon_main_app_lcok, R.string.title_app_lock, 3);
        defaultCards.add(appLock);
        IconItemModel privateMsg = new IconItemModel(R.drawable.icon_main_private_msg, R.string.private_message, 10);
        defaultCards.add(privateMsg);

        IconItemModel hidden = new IconItemModel(R.drawable.icon_main_private_app, R.string.title_hidden_apps, 2);
        defaultCards.add(hidden);
        return new ArrayList<>(defaultCards);
    }

    private void loadCards() {
        // Example: {"1002","9999","1001","1003","1004"} skips the unknown id and yields hidden,
        // browser, app lock, private message, so it is used; {"1001","1001","1002","9999"} yields
        // three cards and falls back; duplicates are not filtered, so four "1001" entries give
        // four browser cards.
        String[] cardStrings = PrivacySettings.getMainTopFunctionList();

        // Fewer stored entries than MAX_CARDS can never give four cards, so the defaults are
        // chosen without scanning.
        if (cardStrings == null || cardStrings.length < MAX_CARDS) {
            cards = buildDefaultCards();
            return;
        }
        /**MAX_CARDS限制**/
        ArrayList<IconItemModel> cardList = new ArrayList<>();
        for (String cardString : cardStrings) {
            // Stops once four cards are accepted, so ids after the fourth accepted one are never
            // read.
            if (cardList.size() >= MAX_CARDS) {
                break;
            }
            if (isKnownCardId(cardString)) {
                IconItemModel card = createCard(cardString);
                if (card != null)
                    cardList.add(card);
            }
        }
        if (cardList.size() == MAX_CARDS) {
            cards = cardList;
        } else {
            cards = buildDefaultCards();
        }
    }

    /**
     * Only the first card with type 1 is offered the badge; showBadge changes that card object in
     * place, so the new icon stays on it for later calls as well.
     */
    public ArrayList<IconItemModel> getCards() {
        for (IconItemModel card : cards) {
            if (card.type == 1) {
                showBadge(card);
                break;
            }
        }
        return cards;
    }

    /**
     * The next getInstance call builds a fresh manager and reloads the cards. A previously held
     * instance keeps its cards list intact.
     */
    public void reset() {
        defaultCards.clear();
        sInstance = null;
    }

    //noinspection ConstantConditions,SwitchStatementWithoutDefaultBranch
    private IconItemModel createCard(String cardString) {
        switch (cardString) {
            case CARD_ID_BROWSER:
                return new IconItemModel(R.drawable.icon_main_private_browser, R.string.title_private_browser, 1);
            case CARD_ID_HIDDEN_APPS:
                return new IconItemModel(R.drawable.icon_main_private_app, R.string.title_hidden_apps, 2);
            case CARD_ID_PRIVATE_MSG:
                return new IconItemModel(R.drawable.icon_main_private_msg, R.string.private_message, 10);
            case CARD_ID_APP_LOCK:
                return new IconItemModel(R.drawable.icon_main_app_lcok, R.string.title_app_lock, 3);
        }
        return null;
    }

    /**
     * Leaves the icon unchanged when the badge window is closed or the badge flag is off.
     */
    private static void showBadge(IconItemModel iconModel) {
        if (!checkBadgeWindow()) {
            return;
        }
        iconModel.setIconRes(R.drawable.icon_main_title_badge_new);
    }

    //noinspection SimplifiableIfStatement

    /**
     * 显示时长间隔
     * 首次检查时记录显示开始时间。当显示时长 >= 显示间隔时，不再显示
     */
    private static boolean checkBadgeWindow() {
        // The flag being off ends the check at once, so once the window expires every later call
        // returns false without reading the times.
        if (!PrivacySettings.getShowPrivacyBrowserUpdateBadge()) {
            return false;
        }
        long firstShowTime = PrivacySettings.getPrivacyBrowserBadgeFirstShownMills();
        // The duration setting is in days. When firstShowTime is 0, this sum is computed but not
        // used.
        long endTime = firstShowTime + TimeUnit.DAYS.toMillis(PrivacySettings.getDurationPrivacyBrowserUpdateBadge());
        long currentTime = System.currentTimeMillis();
        // The first check with the flag on opens the window by storing now and returning true.
        // Example: first shown at T with a 3-day duration; a check at exactly T plus 3 days has
        // endTime equal to currentTime, so the flag is cleared and false returned.
        if (firstShowTime == 0) {
            PrivacySettings.setPrivacyBrowserBadgeFirstShownMills(currentTime);
        } else if (endTime <= currentTime) {
            PrivacySettings.setShowPrivacyBrowserUpdateBadge(false);
            return false;
        }
        return true;
    }

    /**
     * Used by loadCards to skip unknown ids before createCard, so an unknown id never adds a card.
     */
    private boolean isKnownCardId(String cardId) {
        switch (cardId) {
            case CARD_ID_BROWSER:
            case CARD_ID_HIDDEN_APPS:
            case CARD_ID_APP_LOCK:
            case CARD_ID_PRIVATE_MSG:
                return true;
        }
        return false;
    }
}
