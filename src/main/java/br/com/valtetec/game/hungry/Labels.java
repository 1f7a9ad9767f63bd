/*
 * Holds the game's user-visible strings. loadStrings reads each key from the Localizer, lowercases
 * it and stores it in a field. pushToViews then copies the menu labels onto the GameScreen's
 * buttons, so loadStrings must run first. The public text fields are left for other classes to
 * read. A static segment-against-box test, with computeOutcode feeding isSegmentVisible, is what
 * Snake uses to decide which creatures a swipe hits.
 */
package br.com.valtetec.game.hungry;

import unnamed.Localizer;
import unnamed.Point;

public class Labels {
    private Localizer bundle;
    private GameScreen game;
    private String labelLanguage;
    public String labelNew;
    public String labelOptions;
    public String labelAbout;
    public String labelHelp;
    private String labelAttack;
    private String labelArcade;
    private String labelSilver;
    private String labelGold;
    private String labelWood;
    private String labelMetal;
    public String labelContinue;
    public String labelBuy;
    public String textAppVersion;
    public String textAppAuthor;
    public String textAppName;
    public String textHelp;
    public String textProgramming;
    public String textDesign;
    public String textGraphics;
    public String textCreditA;
    public String textCreditB;
    public String textCreditC;
    public String textCreditD;
    public String textSupport;
    public String textUrl;
    private String labelMore;
    public String textScore;
    public String textHiscore;
    public String textMusic;
    public String textGameover;
    public String textNewRecord;
    public String textCut;
    public String textItem0;
    public String textItem1;
    public String textSelected;

    /**
     * Keeps the two references only; nothing is translated until loadStrings runs.
     */
    public Labels(Localizer bundle, GameScreen game) {
        this.bundle = bundle;
        this.game = game;
    }

    /**
     * Every key goes through translate and then toLowerCase. If translate gives null for a key,
     * the call throws NullPointerException and the fields after that key stay unset. Calling the
     * method again overwrites every field with a fresh translation.
     */
    public final void loadStrings() {
        this.labelLanguage = this.bundle.translate("l.language").toLowerCase();
        this.labelNew = this.bundle.translate("l.new").toLowerCase();
        this.labelOptions = this.bundle.translate("l.options").toLowerCase();
        this.labelAbout = this.bundle.translate("l.about").toLowerCase();
        this.labelHelp = this.bundle.translate("l.help").toLowerCase();
        this.bundle.translate("l.paused").toLowerCase();
        this.bundle.translate("l.full").toLowerCase();
        this.labelOptions = this.bundle.translate("l.dojo").toLowerCase();
        this.labelAttack = this.bundle.translate("l.attack").toLowerCase();
        this.labelArcade = this.bundle.translate("l.arcade").toLowerCase();
        this.labelGold = this.bundle.translate("l.gold").toLowerCase();
        this.labelSilver = this.bundle.translate("l.silver").toLowerCase();
        this.labelWood = this.bundle.translate("l.wood").toLowerCase();
        this.labelMetal = this.bundle.translate("l.metal").toLowerCase();
        this.bundle.translate("t.loading").toLowerCase();
        this.labelContinue = this.bundle.translate("t.continue").toLowerCase();
        this.labelBuy = this.bundle.translate("t.buy").toLowerCase();
        this.textAppVersion = this.bundle.translate("t.app_version").toLowerCase();
        this.textAppAuthor = this.bundle.translate("t.app_author").toLowerCase();
        this.textAppName = this.bundle.translate("t.app_name").toLowerCase();
        this.textHelp = this.bundle.translate("t.help").toLowerCase();
        this.textProgramming = this.bundle.translate("t.programming").toLowerCase();
        this.textDesign = this.bundle.translate("t.design").toLowerCase();
        this.textGraphics = this.bundle.translate("t.graphics").toLowerCase();
        this.textCreditA = this.bundle.translate("t.member_a").toLowerCase();
        this.textCreditB = this.bundle.translate("t.member_b").toLowerCase();
        this.textCreditC = this.bundle.translate("t.member_c").toLowerCase();
        this.textCreditD = this.bundle.translate("t.member_d").toLowerCase();
        this.textSupport = this.bundle.translate("t.support").toLowerCase();
        this.textUrl = this.bundle.translate("t.url").toLowerCase();
        this.labelMore = this.bundle.translate("t.more").toLowerCase();
        this.textScore = this.bundle.translate("t.score").toLowerCase();
        this.textHiscore = this.bundle.translate("t.hiscore").toLowerCase();
        this.textMusic = this.bundle.translate("t.music").toLowerCase();
        this.textGameover = this.bundle.translate("t.gameover").toLowerCase();
        this.textNewRecord = this.bundle.translate("t.newrecord").toLowerCase();
        this.bundle.translate("t.unlocked").toLowerCase();
        this.bundle.translate("t.congrat").toLowerCase();
        this.textCut = this.bundle.translate("t.cut").toLowerCase();
        this.textItem0 = this.bundle.translate("t.item0").toLowerCase();
        this.textItem1 = this.bundle.translate("t.item1").toLowerCase();
        this.textSelected = this.bundle.translate("t.selected").toLowerCase();
    }

    /**
     * Uses the game's button fields, so the GameScreen must already have created them, and the
     * labels are still null if loadStrings has not run. The pairing is: skinOneButton takes the
     * silver label and skinTwoButton the gold one, while easyModeButton takes the attack label and
     * hardModeButton the arcade one.
     */
    public final void pushToViews() {
        this.game.creditsButton.setLabel(this.labelAbout);
        this.game.helpButton.setLabel(this.labelHelp);
        this.game.languageButton.setLabel(this.labelLanguage);
        this.game.settingsButton.setLabel(this.labelOptions);
        this.game.playModeButton.setLabel(this.labelNew);
        this.game.moreGamesButton.setLabel(this.labelMore);
        this.game.hardModeButton.setLabel(this.labelArcade);
        this.game.easyModeButton.setLabel(this.labelAttack);
        this.game.skinTwoButton.setLabel(this.labelGold);
        this.game.skinOneButton.setLabel(this.labelSilver);
        this.game.woodThemeButton.setLabel(this.labelWood);
        this.game.metalThemeButton.setLabel(this.labelMetal);
    }

    // Outcode test: false only when both end points lie on the same outer side of the box.
    public static boolean isSegmentVisible(Point point1, Point point2, Point point3, Point point4) {
        int outcode0 = Labels.computeOutcode(point1, point3, point4);
        int outcode1 = Labels.computeOutcode(point2, point3, point4);
        // Both ends inside the box, edges included, means the segment surely touches it.
        if (outcode0 == 0 && outcode1 == 0) {
            return true;
        }
        if ((outcode0 & outcode1) != 0) {
            return false;
        }
        return true;
    }

    // Bits: 1 left, 2 right, 4 above, 8 below the box spanned by point2 and point3.
    private static int computeOutcode(Point point1, Point point2, Point point3) {
        int code = 0;
        int x1 = point1.x;
        int y1 = point1.y;
        int x2 = point2.x;
        int y2 = point2.y;
        int x3 = point3.x;
        int y3 = point3.y;
        if (x1 < x2) {
            code |= 1;
        } else if (x1 > x3) {
            code |= 2;
        }
        if (y1 < y2) {
            code |= 4;
        } else if (y1 > y3) {
            code |= 8;
        }
        return code;
    }

    /**
     * Leaves bundle and game null, so loadStrings and pushToViews throw NullPointerException on an
     * object built this way.
     */
    public Labels() {
    }
}
