/*
 * Supplies the per-place content for a small town game: display names, backdrop images, speaker
 * labels, closing text and, above all, the dialogue script played on each visit to a place.
 * buildDialogue reads the shared game state on canvas, such as the story stage gameFlow,
 * specialEvent, selectedOption, the affection and skill values, money, random rolls and dice. From
 * these it picks one fixed set of lines and a matching speaker array. Gift replies are chosen
 * through getReactionType, and getEndingText picks the final text by gameFlow. Every access to
 * canvas here is a read, so any effect on money or other state must be applied by the caller.
 * Because selectedOption is read while the script is built, the lines after a choice line reflect
 * whatever option was set when buildDialogue was called.
 */
package game.town;

import javax.microedition.lcdui.Image;

/**
 * Apart from the fixed place ids and the canvas link it holds no state, and each method builds a
 * fresh result per call. The only ordering need is that canvas is set before buildDialogue or
 * getEndingText is called: both dereference it directly, so a null canvas ends in a
 * NullPointerException. getPlaceName, getPlaceImage, getSpeakerName and getReactionType do not
 * touch canvas and can be used at any time.
 */
public class TownEvents
{
    /**
     * Place ids are negative and run from -1 down to -12, one per field in declaration order. The
     * switch statements in getPlaceName, getPlaceImage and buildDialogue match on the literal
     * numbers, not on these fields. Changing a value here therefore does not change which case a
     * place reaches; the case labels have to be edited to match.
     */
    final int peachGarden;
    final int shop;
    final int newHouse;
    final int woodyard;
    final int drugStore;
    final int giftShop;
    final int cityGate;
    final int fortuneTeller;
    final int casino;
    final int peddler;
    final int school;
    final int martialHall;
    /**
     * The game whose state the scripts read; GameCanvas hands itself in when it creates this.
     */
    GameCanvas canvas;

    /**
     * The ids are final, so this is the only place they can be assigned, and they keep these
     * values for the life of the object. canvas is not set here and stays null until it is
     * assigned from outside, which must happen before any script or ending text is requested.
     */
    public TownEvents()
    {
        peachGarden = -1;
        shop = -2;
        newHouse = -3;
        woodyard = -4;
        drugStore = -5;
        giftShop = -6;
        cityGate = -7;
        fortuneTeller = -8;
        casino = -9;
        peddler = -10;
        school = -11;
        martialHall = -12;
    }

    /**
     * Maps a place id to its display name with one case per id from -1 to -12. Any other id,
     * including 0 and all positive values, matches no case, so the method returns null. A caller
     * that draws the result has to allow for that.
     */
    public String getPlaceName(int placeId)
    {
        String name = null;
        switch(placeId)
        {
        case -1: 
            name = "\u6843\u82b1\u5eb5";
            break;

        case -2: 
            name = "\u5e97\u94fa";
            break;

        case -3: 
            name = "\u65b0\u5c45";
            break;

        case -4: 
            name = "\u6728\u5de5\u573a";
            break;

        case -5: 
            name = "\u836f\u5e97";
            break;

        case -6: 
            name = "\u793c\u54c1\u5e97";
            break;

        case -7: 
            name = "\u57ce\u95e8";
            break;

        case -8: 
            name = "\u5360\u535c\u5c4b";
            break;

        case -9: 
            name = "\u8d4c\u573a";
            break;

        case -10: 
            name = "\u5c0f\u8d29";
            break;

        case -11: 
            name = "\u5b66\u9986";
            break;

        case -12: 
            name = "\u6b66\u9986";
            break;
        }
        return name;
    }

    /**
     * Each matching id makes one ResourceLoader.loadImage call with a fixed resource name, and
     * this class keeps no copy of the result. Ids -8 and -9 ask for the same resource name, as do
     * -6 and -10, so those pairs show the same backdrop. An id outside -1 to -12 makes no load at
     * all and returns null.
     */
    public Image getPlaceImage(int placeId)
    {
        Image image = null;
        switch(placeId)
        {
        case -1: 
            image = ResourceLoader.loadImage("Screen_Home");
            break;

        case -2: 
            image = ResourceLoader.loadImage("Screen_Shop");
            break;

        case -3: 
            image = ResourceLoader.loadImage("Screen_Homenew");
            break;

        case -4: 
            image = ResourceLoader.loadImage("Screen_Wood");
            break;

        case -5: 
            image = ResourceLoader.loadImage("Screen_DrugStore");
            break;

        case -6: 
            image = ResourceLoader.loadImage("Screen_Packman");
            break;

        case -7: 
            image = ResourceLoader.loadImage("Screen_Citygate");
            break;

        case -8: 
            image = ResourceLoader.loadImage("Screen_Augury");
            break;

        case -9: 
            image = ResourceLoader.loadImage("Screen_Augury");
            break;

        case -10: 
            image = ResourceLoader.loadImage("Screen_Packman");
            break;

        case -11: 
            image = ResourceLoader.loadImage("Screen_School");
            break;

        case -12: 
            image = ResourceLoader.loadImage("Screen_Wuguan");
            break;
        }
        return image;
    }

    /**
     * Turns a speaker byte from a DialogueScript into the label drawn before its line. Ids 0 to 9
     * have fixed labels, each ending in a colon, and buildDialogue only uses bytes from that
     * range. Any other id falls to default and comes back as its decimal text, so 12 yields the
     * string "12" rather than null. An unexpected speaker value therefore still shows a visible
     * label.
     */
    public String getSpeakerName(int speakerId)
    {
        String name = null;
        switch(speakerId)
        {
        case 0:
            name = "\u963f\u5f3a:";
            break;

        case 1:
            name = "\u5c0f\u7fe0:";
            break;

        case 2:
            name = "\u5982\u6708:";
            break;

        case 3:
            name = "\u65e0\u53cc:";
            break;

        case 4:
            name = "\u9999\u5170:";
            break;

        case 5:
            name = "\u8001\u677f\u5a18:";
            break;

        case 6:
            name = "\u8d4c\u5f92:";
            break;

        case 7:
            name = "\u6728\u5de5:";
            break;

        case 8:
            name = "\u5360\u535c\u5e08:";
            break;

        case 9:
            name = "\u5c0f\u8d29:";
            break;
        default:
            name = String.valueOf(speakerId);
            break;
        }
        return name;
    }

    /**
     * Passes the resource name and the two size arguments through to ResourceLoader unchanged and
     * returns its array as is. Callers that hold only this object can load frame strips without
     * reaching ResourceLoader themselves.
     */
    public Image[] loadImageFrames(String name, int width, int height)
    {
        return ResourceLoader.loadImageFrames(name, width, height);
    }

    /**
     * Same pass-through as above for a single image. Each call asks ResourceLoader again, since
     * nothing is stored here.
     */
    public Image loadImage(String name)
    {
        return ResourceLoader.loadImage(name);
    }

    /**
     * Builds the script for one visit to a place; placeId is a place id from -1 to -12. Each entry
     * in speakers names who says the line at the same index in lines. Lines written as
     * "_first_second" hold the labels of a two-way choice. canvas.selectedOption (0 or 1) picks the
     * branch that follows such a line.
     */
    public DialogueScript buildDialogue(int placeId)
    {
        // A new DialogueScript is made for every call, so a script returned for an earlier visit
        // is never reused or altered by a later one. lines and speakers are set to null
        // explicitly. That way a path through the switch that assigns neither can be told apart
        // after the switch.
        DialogueScript dialogue = new DialogueScript();
        dialogue.lines = null;
        dialogue.speakers = null;
        // text and giftReply carry the single varying reply into a lines array. They are set from
        // a reaction value, a random value or the selected option. Where that value matches none
        // of the handled cases, the variable keeps null, and that null is placed into lines as an
        // entry.
        String text = null;
        String giftReply = null;
        // For most places, canvas.specialEvent is checked first and its block ends with break. A
        // story scene therefore replaces the normal menu script and never falls through into the
        // selectedOption branches.
        switch(placeId)
        {
            // default is written first, but Java still tries every case label before it. It only
            // catches ids outside -1 to -12, and it leaves lines null, so such an id produces an
            // empty script.
            default:
                break;

            // With specialEvent set, gameFlow 0 is the only stage that has a scene here. At any
            // other stage the break leaves lines null, so the visit gets no script at all. Without
            // specialEvent, the two-option menu below is used instead.
            case -1:
                if(canvas.specialEvent)
                {
                    if(canvas.gameFlow == 0)
                    {
                        dialogue.lines = (new String[] {
                            "\u6211\u5df2\u7ecf\u538c\u5026\u56db\u5904\u6d41\u6d6a\u7684\u65e5\u5b50\u4e86\u3002\u5728\u8fd9\u91cc\u5b9a\u5c45\u5427\uff0c\u8fd9\u4e2a\u57ce\u9547\u7ed9\u6211\u7684\u611f\u89c9\u4e0d\u9519\u3002", "\u5148\u5728\u8fd9\u6843\u82b1\u5eb5\u91cc\u6682\u4f4f \u2026\u2026\u4e4b\u540e\u518d\u60f3\u6cd5\u5b50\u8fdb\u4e00\u6b65\u5427 \u3002", "\u5148\u53bb\u9547\u4e0a\u770b\u770b \uff0c\u627e\u4efd\u6d3b\u5e72 \uff0c\u4e5f\u597d\u8d5a\u70b9\u94b1 \u3002\u7136\u540e\u53bb\u627e\u6728\u5de5\u5927\u53d4\u5e2e\u5fd9 \uff0c\u5f00\u4e2a\u5c0f\u5e97\u5427 \u3002"
                        });
                        // speakers must have exactly as many entries as lines, paired index by
                        // index, because each byte names who says the line at the same position.
                        // Here there are three of each. Every branch below keeps the two arrays
                        // the same length when it adds or removes a line, and any edit has to do
                        // the same.
                        dialogue.speakers = (new byte[] {
                            0, 0, 0
                        });
                    }
                    break;
                }
                // Both selectedOption branches begin with the same choice line, so the text shown
                // before the choice is the same whichever option is later picked. Only the line
                // after the choice differs.
                if(canvas.selectedOption == 0)
                {
                    dialogue.lines = (new String[] {
                        "_\u4f7f\u7528\u7269\u54c1_\u4f11\u606f", "\u770b\u770b\u6709\u4ec0\u4e48\u597d\u4e1c\u897f\u5427\u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        0, 0
                    });
                    break;
                }
                // A selectedOption other than 0 or 1 passes both tests and reaches the break with
                // lines still null.
                if(canvas.selectedOption == 1)
                {
                    dialogue.lines = (new String[] {
                        "_\u4f7f\u7528\u7269\u54c1_\u4f11\u606f", "\u592a\u7d2f\u4e86\uff0c\u7761\u4e00\u89c9\u5427"
                    });
                    dialogue.speakers = (new byte[] {
                        0, 0
                    });
                }
                break;

            // Story scenes at this place are tried in a fixed order: gameFlow 3 first, then two
            // affectionXiaoCui windows, then the high-affection check. Each match ends in break,
            // so the first one that holds wins. For example, at gameFlow 3 the hiring scene plays
            // whatever the affection value is. If specialEvent is set and nothing matches, the
            // final break leaves lines null.
            case -2:
                if(canvas.specialEvent)
                {
                    if(canvas.gameFlow == 3)
                    {
                        dialogue.lines = (new String[] {
                            "\u6211\u7684\u5e97\u7ec8\u4e8e\u5f00\u5f20\u4e86\uff01\u4e0d\u8fc7\u4eba\u624b\u6709\u70b9\u4e0d\u591f\u2026\u2026", "\u638c\u67dc\u7684\u5728\u5417 \uff1f", "\u8fd9\u4e48\u5feb\u5c31\u6709\u4eba\u4e0a\u95e8\u4e86 \uff1f\u2026\u2026\u6211\u5c31\u662f \uff0c\u6709\u4ec0\u4e48\u4e8b\u5417 \uff1f", "\u4f60\u8fd9\u8fb9\u9700\u8981\u4eba\u5427 \uff1f\u96c7\u6211\u5427 \uff01", "\u4f60\u600e\u4e48\u77e5\u9053\u6211\u8fd9\u8fb9\u7f3a\u4eba\u624b \uff1f", "\u8fd9\u79cd\u4e8b\u60c5\u4e0d\u662f\u4e00\u773c\u5c31\u80fd\u770b\u51fa\u6765\u5417 \u3002\u65b0\u5f00\u7684\u5e97 \uff0c\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba \uff0c\u7b80\u5355\u60f3\u60f3\u5c31\u77e5\u9053\u4e86 \u3002", "\u55ef \uff0c\u8bf4\u7684\u4e0d\u9519 \uff0c\u4f60\u8fd8\u771f\u633a\u806a\u660e\u7684 \u3002", "\u6240\u4ee5\u55bd \uff0c\u96c7\u6211\u5427 \uff1f", "\u4e5f\u4e0d\u662f\u4e0d\u53ef\u4ee5\u5566 \uff0c\u4e0d\u8fc7 \u2026\u2026\u6211\u8fd8\u4e0d\u77e5\u9053\u4f60\u662f\u8c01\u5462 \u3002", "\u597d\u554a \uff01\u90a3\u5c31\u8bf4\u5b9a\u4e86 \uff01\u6211\u660e\u5929\u8d77\u6765\u4e0a\u73ed \uff01\u54e6 \uff0c\u5bf9\u4e86 \uff0c\u6211\u53eb\u5c0f\u7fe0 \u3002", "\u5c0f\u7fe0\u5417 \uff1f\u4e0d\u9519\u7684\u540d\u5b57 \u3002\u90a3\u4e48 \uff0c\u4ee5\u540e\u5c31\u8bf7\u591a\u591a\u6307\u6559\u4e86 \u3002", "\u597d\u7684 \u3002\u8c22\u8c22\u638c\u67dc\u7684\u4e86 \u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 
                            0, 1
                        });
                        break;
                    }
                    // Both windows exclude their end points, so only affection 21 to 24 and 61 to
                    // 64 start these scenes. A value of exactly 20, 25, 60 or 65 does not. Because
                    // the tests are strict, a value that jumps over a window, for example from 19
                    // to 26, never triggers its scene.
                    if(canvas.affectionXiaoCui > 20 && canvas.affectionXiaoCui < 25)
                    {
                        dialogue.lines = (new String[] {
                            "\u5c0f\u7fe0\uff0c\u4eca\u5929\u4e5f\u8f9b\u82e6\u4f60\u4e86\u3002", "\u54ea\u91cc \uff0c\u638c\u67dc\u7684\u624d\u662f\u771f\u7684\u8f9b\u82e6 \u3002", "\u6700\u8fd1\u5de5\u4f5c\u7684\u5982\u4f55 \uff1f\u8fd8\u4e60\u60ef\u5417 \uff1f", "\u8c22\u8c22 \uff0c\u6211\u89c9\u5f97\u8fd8\u4e0d\u9519 \u3002\u5bf9\u4e86 \uff0c\u6211\u60f3\u51fa\u4e86\u51e0\u4e2a\u62db\u63fd\u751f\u610f\u7684\u65b9\u6cd5 \u3002", "\u54e6 \uff0c\u771f\u7684 \uff1f\u5feb\u544a\u8bc9\u6211 \uff01", "\u90fd\u5199\u5728\u8fd9\u513f\u4e86 \uff0c\u638c\u67dc\u7684\u4f60\u770b\u770b\u53ef\u884c\u5417 \uff1f", "\u6211\u770b\u770b \u2026\u2026\u592a\u68d2\u4e86 \uff01\u5c0f\u7fe0 \uff0c\u4f60\u771f\u662f\u592a\u68d2\u4e86 \uff01\u6211\u559c\u6b22\u50cf\u4f60\u8fd9\u6837\u7684\u806a\u660e\u4eba \uff01", "\u638c\u67dc\u7684 \uff0c\u4f60\u771f\u662f\u7684 \u2026\u2026"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 1, 0, 1, 0, 1, 0, 1
                        });
                        break;
                    }
                    if(canvas.affectionXiaoCui > 60 && canvas.affectionXiaoCui < 65)
                    {
                        dialogue.lines = (new String[] {
                            "\u5c0f\u7fe0\uff0c\u4f60\u7684\u529e\u6cd5\u771f\u597d\uff01\u751f\u610f\u770b\u7740\u5c31\u7ea2\u706b\u8d77\u6765\u4e86\u3002", "\u638c\u67dc\u7684\u4f60\u4e5f\u5f88\u4e0d\u9519\u5462 \uff0c\u6709\u7684\u65b9\u6cd5\u6211\u4e5f\u6ca1\u60f3\u5230\u771f\u7684\u4f1a\u6709\u6548 \u3002", "\u5475\u5475 \uff0c\u5c0f\u7fe0\u4f60\u771f\u662f\u751f\u610f\u573a\u7684\u5929\u624d\u554a \u3002", "\u662f\u638c\u67dc\u4f60\u770b\u7684\u8d77\u6211 \uff0c\u6211\u5f53\u7136\u8981\u53d1\u6325\u51fa\u6211\u7684\u6700\u5927\u80fd\u529b\u5566 \u3002", "\u5c0f\u7fe0 \uff0c\u4f60\u4e00\u5b9a\u8981\u5728\u6211\u8eab\u8fb9 \u3002\u6211\u90fd\u4e0d\u80fd\u60f3\u8c61\u6ca1\u4e86\u4f60\u6211\u8be5\u600e\u4e48\u529e.", "\u638c\u67dc\u7684 \uff0c\u4f60\u603b\u662f\u8fd9\u4e48\u8bf4\u8bdd \u2026\u2026\u4eba\u5bb6\u4f1a\u4e0d\u597d\u610f\u601d\u7684\u5566 \u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 1, 0, 1, 0, 1
                        });
                        break;
                    }
                    // This branch needs affection of at least 100 together with gameFlow 6 or
                    // later; affection 100 at gameFlow 5 matches nothing and yields no lines.
                    // Inside it, both options begin with the same greeting and choice line. Option
                    // 1 then also depends on money.
                    if(canvas.affectionXiaoCui >= 100 && canvas.gameFlow >= 6)
                    {
                        if(canvas.selectedOption == 0)
                        {
                            dialogue.lines = (new String[] {
                                "\u5e97\u91cc\u4eca\u5929\u770b\u8d77\u6765\u4e5f\u5f88\u4e0d\u9519\u3002", "_\u7ecf\u8425\u60c5\u51b5_\u6c42\u5a5a", "\u638c\u67dc\u7684\uff0c\u8fd9\u662f\u8fd9\u4e9b\u5929\u5e97\u91cc\u7684\u6536\u5165\uff0c\u4f60\u70b9\u4e00\u4e0b\u3002", "\u8c22\u8c22\uff0c\u8f9b\u82e6\u4f60\u4e86\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                0, 0, 1, 0
                            });
                            break;
                        }
                        if(canvas.selectedOption == 1)
                        {
                            // money of 10000 or more selects the eleven-line script, and anything
                            // lower selects the four-line one. For example, 9999 gives the short
                            // form. The value is only compared; nothing is subtracted here, so any
                            // cost must be taken by the code that acts on the script.
                            if(canvas.money >= 10000)
                            {
                                dialogue.lines = (new String[] {
                                    "\u5e97\u91cc\u4eca\u5929\u770b\u8d77\u6765\u4e5f\u5f88\u4e0d\u9519\u3002", "_\u7ecf\u8425\u60c5\u51b5_\u6c42\u5a5a", "\u5c0f\u7fe0\uff0c\u4eca\u5929\u6211\u6709\u5f88\u91cd\u8981\u7684\u4e8b\u60f3\u5bf9\u4f60\u8bf4\u3002", "\u4ec0\u4e48\u4e8b \uff1f\u638c\u67dc\u7684 \u3002", "\u5c0f\u7fe0 \uff0c\u7ecf\u8fc7\u8fd9\u4e48\u4e45\u7684\u76f8\u5904 \uff0c\u6211\u89c9\u5f97\u6211\u4eec\u4e4b\u95f4\u5f88\u6109\u5feb \u3002\u6211\u60f3\u548c\u4f60\u6709\u8fdb\u4e00\u6b65\u8fdb\u5c55 \u2026\u2026\u5ac1\u7ed9\u6211 \uff0c\u597d\u5417 \uff1f", "\u638c\u67dc\u7684 \uff0c\u4f60\u8bf4\u771f\u7684 \uff1f\u6211\u53ea\u662f\u4e2a\u666e\u901a\u7684\u5973\u5b50\u800c\u5df2 \u3002", "\u6211\u559c\u6b22\u7684\u5c31\u662f\u8fd9\u6837\u7684\u4f60 \u3002\u7b54\u5e94\u6211\u597d\u5417 \uff1f", "\u6211 \uff0c\u5176\u5b9e\u6211\u5bf9\u638c\u67dc\u4f60\u4e5f \u2026\u2026\u90a3\u4e2a \uff0c\u6211\u5f88\u4e50\u610f \u3002", "\u4e0d\u8981\u518d\u53eb\u6211\u4ec0\u4e48\u638c\u67dc\u7684 \uff01\u53eb\u6211\u963f\u5f3a\u5427 \u3002", "\u597d\u7684 \uff0c\u638c\u67dc\u7684 \u3002\u54e6\u4e0d \uff0c\u963f\u5f3a \u2026\u2026", "\u55ef \uff0c\u5c0f\u7fe0 \u2026\u2026"
                                });
                                // Eleven speaker bytes for eleven lines. The first three lines all
                                // use speaker 0 because the choice line sits between two lines
                                // from the same speaker.
                                dialogue.speakers = (new byte[] {
                                    0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 
                                    0
                                });
                                break;
                            }
                            dialogue.lines = (new String[] {
                                "\u5e97\u91cc\u4eca\u5929\u770b\u8d77\u6765\u4e5f\u5f88\u4e0d\u9519\u3002", "_\u7ecf\u8425\u60c5\u51b5_\u6c42\u5a5a", "\u73b0\u5728\u7684\u6211\u8981\u4ee5\u4e8b\u4e1a\u4e3a\u91cd\u2026\u2026\u7ed3\u5a5a\u7b49\u4ee5\u540e\u94b1\u591a\u4e86\u518d\u8bf4\u5427", "\u597d\u5427...\uff08\u90c1\u95f7\u554a\uff0c\u88ab\u62d2\u7edd\u4e86\u3002\uff09"
                            });
                            dialogue.speakers = (new byte[] {
                                0, 0, 1, 0
                            });
                            break;
                        }
                    }
                    break;
                }
                // Outside story scenes, selectedOption 0 picks the income report. When oldDayCount
                // equals dayCount, the shorter four-line form is used. Any other day gives the
                // five-line form with an extra closing reply.
                if(canvas.selectedOption == 0)
                {
                    if(canvas.oldDayCount == canvas.dayCount)
                    {
                        dialogue.lines = (new String[] {
                            "\u5e97\u91cc\u4eca\u5929\u770b\u8d77\u6765\u4e5f\u5f88\u4e0d\u9519\u3002", "_\u7ecf\u8425\u60c5\u51b5_\u8d60\u9001\u793c\u7269", "\u4eca\u5929\u5e97\u91cc\u6536\u5165\u591a\u5c11\u4e86\uff1f\u7ed9\u6211\u5427\u3002", "\u53c8\u6765\u4e86\uff1f\u4eca\u5929\u7684\u5e10\u76ee\u8fd8\u6ca1\u7ed3\u7b97\uff0c\u6211\u6ca1\u529e\u6cd5\u7ed9\u4f60\u5177\u4f53\u7684\u6570\u76ee\u3002\u522b\u8fd9\u4e48\u6025\uff01"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 0, 0, 1
                        });
                        break;
                    } else
                    {
                        dialogue.lines = (new String[] {
                            "\u5e97\u91cc\u4eca\u5929\u770b\u8d77\u6765\u4e5f\u5f88\u4e0d\u9519\u3002", "_\u7ecf\u8425\u60c5\u51b5_\u8d60\u9001\u793c\u7269", "\u638c\u67dc\u7684\uff0c\u8fd9\u662f\u8fd9\u4e9b\u5929\u5e97\u91cc\u7684\u6536\u5165\uff0c\u4f60\u70b9\u4e00\u4e0b\u3002", "\u8c22\u8c22\uff0c\u8f9b\u82e6\u4f60\u4e86\u3002", "\u4e0d\u7528\u5ba2\u6c14\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 0, 1, 0, 1
                        });
                        break;
                    }
                }
                if(canvas.selectedOption == 1)
                {
                    // Kind 1 selects the first table in getReactionType, and selectedItem is
                    // passed unchanged and shifted by 4 inside that method. getReactionType can
                    // only return 2, 1, 0 or -1, and each has a branch below, so text is always
                    // set on this path.
                    int reaction = getReactionType(canvas.selectedItem, 1);
                    if(reaction == 0)
                        text = "\u7ed9\u6211\u7684\uff1f\u8c22\u8c22\u3002";
                    else
                    if(reaction == 1)
                        text = "\u8fd9\u4e2a\u5f88\u8d35\u5427\uff1f\u8c22\u8c22\uff0c\u771f\u6709\u70b9\u4e0d\u6562\u6536\u2026\u2026";
                    else
                    if(reaction == 2)
                        text = "\u54c7\uff01\u662f\u8fd9\u4e2a\uff01\u6211\u60f3\u4e86\u597d\u4e45\u5462\uff01\u8c22\u8c22\u4e86\uff01";
                    else
                    if(reaction == -1)
                        text = "\u6211\u4e0d\u559c\u6b22\u8fd9\u79cd\u4e1c\u897f\u2026\u2026";
                    // The reaction text becomes the fourth line, giving four lines for the four
                    // speaker bytes that follow. The first two lines match the option 0 branch, so
                    // the text before the choice does not change with the option.
                    dialogue.lines = (new String[] {
                        "\u5e97\u91cc\u4eca\u5929\u770b\u8d77\u6765\u4e5f\u5f88\u4e0d\u9519\u3002", "_\u7ecf\u8425\u60c5\u51b5_\u8d60\u9001\u793c\u7269", "\u9001\u7ed9\u4f60\u7684\uff0c\u559c\u6b22\u5417\uff1f", text
                    });
                    dialogue.speakers = (new byte[] {
                        0, 0, 0, 1
                    });
                    // Prints the gift item number to standard output on every gift at this place.
                    // It has no effect on the returned script.
                    System.out.println("mainCanvas.goodsSelectednum = " + canvas.selectedItem);
                }
                break;

            // Only gameFlow 5 has a scene at this place. With specialEvent set at any other stage,
            // the break leaves lines null.
            case -3:
                if(canvas.specialEvent)
                {
                    if(canvas.gameFlow == 5)
                    {
                        dialogue.lines = (new String[] {
                            "\u65b0\u7684\u623f\u5b50\u76d6\u597d\u4e86\u2026\u2026\u8fd9\u4e0b\u6211\u53ef\u4ee5\u6210\u5bb6\u4e86\u3002", "\u6211\u6700\u559c\u6b22\u7684\u4eba \u2026\u2026\u5979\u5bf9\u6211\u7684\u597d\u611f\u600e\u6837\u5462 \uff1f\u8fbe\u5230\u6700\u9ad8\u7684\u8bdd \uff0c\u6211\u5c31\u53ef\u4ee5\u53bb\u6c42\u5a5a\u4e86\u5427 \uff1f\u4e0d\u8fc7\u6211\u81ea\u5df1\u672c\u4e8b\u4e0d\u591f\u7684\u8bdd \uff0c\u6050\u6015\u6c42\u5a5a\u4e5f\u4e0d\u4f1a\u88ab\u7b54\u5e94\u5427 \u3002", "\u518d\u52aa\u529b\u4e0b\u5427\u3002\u597d\u65e5\u5b50\u5c31\u5728\u773c\u524d\u4e86 \u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 0, 0
                        });
                    }
                    break;
                }
                // Both options share the same choice line as their first entry, so the menu text
                // is identical whichever option is later picked.
                if(canvas.selectedOption == 0)
                {
                    // Only the second line depends on itemTable[17][1] being zero or not. The first
                    // line and the speakers stay the same for both forms.
                    if(canvas.itemTable[17][1] == 0)
                        dialogue.lines = (new String[] {
                            "_\u67e5\u770b\u597d\u611f\u5ea6_\u81ea\u5df1\u4fee\u70bc", "\u542c\u8bf4\u7528\u6709\u6c34\u6676\u7403\u5c31\u53ef\u4ee5\u770b\u7a7f\u4eba\u5fc3\uff0c\u6709\u5b83\u7684\u8bdd\uff0c\u5c31\u53ef\u4ee5\u77e5\u9053\u5927\u5bb6\u5bf9\u6211\u7684\u611f\u89c9\u4e86\u3002"
                        });
                    else
                        dialogue.lines = (new String[] {
                            "_\u67e5\u770b\u597d\u611f\u5ea6_\u81ea\u5df1\u4fee\u70bc", "\u5979\u4eec\u5bf9\u6211\u7684\u611f\u89c9\u600e\u4e48\u6837\uff1f\u6c34\u6676\u7403\uff0c\u8bf7\u544a\u8bc9\u6211\u3002"
                        });
                    dialogue.speakers = (new byte[] {
                        0, 0
                    });
                    break;
                }
                // Any selectedOption other than 0 or 1 leaves lines null when the case ends.
                if(canvas.selectedOption == 1)
                {
                    dialogue.lines = (new String[] {
                        "_\u67e5\u770b\u597d\u611f\u5ea6_\u81ea\u5df1\u4fee\u70bc", "\u6211\u8981\u8bad\u7ec3\u81ea\u5df1\uff0c\u53d8\u5f97\u66f4\u806a\u660e\u66f4\u5f3a\u58ee\uff01"
                    });
                    dialogue.speakers = (new byte[] {
                        0, 0
                    });
                }
                break;

            // Unlike most places, this one plays the same four-line scene for any gameFlow
            // whenever specialEvent is set. The scene alternates between speakers 7 and 0.
            case -4:
                if(canvas.specialEvent)
                {
                    dialogue.lines = (new String[] {
                        "\u4f60\u5c31\u662f\u4f4f\u5728\u6843\u82b1\u5eb5\u91cc\u7684\u90a3\u4e2a\u5c0f\u5b50\u561b\u3002\u600e\u4e48\uff0c\u6709\u4e8b\uff1f", "\u662f\uff0c\u6211\u60f3\u5728\u9547\u4e0a\u5f00\u5bb6\u5e97 \uff0c\u60f3\u9ebb\u70e6\u5927\u53d4\u548c\u6211\u4e00\u8d77\u6269\u5efa \u3002", "\u597d\u554a\u597d\u554a \uff01\u8fd9\u51e0\u5929\u6ca1\u4ec0\u4e48\u6d3b \uff0c\u624b\u90fd\u75d2\u4e86 \u3002\u90a3\u6211\u5148\u53bb\u51c6\u5907\u5de5\u5177\u548c\u6750\u6599\u4e86 \u3002\u4e00\u5171\u9700\u89813000\u4e24 \uff0c\u4f60\u94b1\u591f\u4e86\u5c31\u6765\u627e\u6211\u5427 \u3002", "\u597d\u7684\uff0c\u5927\u53d4\u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        7, 0, 7, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 0)
                {
                    // The work label follows the story stage. Up to gameFlow 3 it uses the first
                    // label; from 4 on it uses the second. Option 1 below uses the same
                    // gameFlow split, so the choice line reads the same in both branches.
                    String buildOption;
                    if(canvas.gameFlow <= 3)
                        buildOption = "\u5f00\u5e97";
                    else
                        buildOption = "\u5efa\u65b0\u5bb6";
                    String carpenterReply;
                    // randomOutcome 0 picks the first reply and every other value picks the
                    // second. This branch therefore always has a reply, whatever range the random
                    // value comes from.
                    if(canvas.randomOutcome == 0)
                        carpenterReply = "\u5f88\u5356\u529b\u561b\uff01\u8fd9\u662f\u989d\u5916\u7ed9\u4f60\u7684\uff01";
                    else
                        carpenterReply = "\u597d\u554a\uff0c\u6211\u6b63\u597d\u7f3a\u4eba\u624b\uff0c\u4f60\u7b97\u662f\u5e2e\u4e0a\u5fd9\u4e86\u3002";
                    dialogue.lines = (new String[] {
                        "_\u6253\u5de5_" + buildOption, carpenterReply, "\u8c22\u8c22\u5927\u53d4\uff0c\u6211\u4e0d\u4f1a\u8ba9\u60a8\u5931\u671b\u7684\u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        0, 7, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 1)
                {
                    // gameFlow decides which building stage is offered, in three bands: up to 3, 4
                    // to 5, and 6 or later. The first two bands each have a money threshold that
                    // only swaps the last line. For example, gameFlow 4 with money 4999 takes the
                    // else form of the middle band.
                    if(canvas.gameFlow <= 3)
                    {
                        // Money of 3000 or more selects the first three-line form, and less
                        // selects the second. money is only compared here and is not reduced.
                        if(canvas.money >= 3000)
                            dialogue.lines = (new String[] {
                                "_\u6253\u5de5_\u5f00\u5e97", "\u5927\u53d4\uff0c\u6211\u60f3\u5f00\u4e2a\u5e97\u94fa\uff0c\u4eca\u5929\u5e2e\u6211\u53bb\u76d6\u623f\u5427\u3002", "\u597d\uff0c\u54b1\u4eec\u9a6c\u4e0a\u5f00\u5de5,\u4f30\u8ba1\u4e09\u5929\u529f\u592b\u5c31\u5dee\u4e0d\u591a\u4e86"
                            });
                        else
                            dialogue.lines = (new String[] {
                                "_\u6253\u5de5_\u5f00\u5e97", "\u5927\u53d4\uff0c\u6211\u60f3\u5f00\u4e2a\u5e97\u94fa\uff0c\u4eca\u5929\u5e2e\u6211\u53bb\u76d6\u623f\u5427\u3002", "\u4f60\u7684\u94b1\u4e0d\u591f\u554a\uff0c\u591f\u4e86\u518d\u6765\u5427\uff01"
                            });
                        dialogue.speakers = (new byte[] {
                            0, 0, 7
                        });
                        break;
                    }
                    if(canvas.gameFlow < 6)
                    {
                        if(canvas.money >= 5000)
                            dialogue.lines = (new String[] {
                                "_\u6253\u5de5_\u5efa\u65b0\u5bb6", "\u5927\u53d4\uff0c\u6211\u60f3\u7ed9\u81ea\u5df1\u5efa\u4e2a\u65b0\u5bb6\uff0c\u4eca\u5929\u5e2e\u6211\u53bb\u76d6\u623f\u5427\u3002", "\u597d\uff0c\u54b1\u4eec\u9a6c\u4e0a\u5c31\u5e72\u5427,\u4f30\u8ba1\u4e09\u5929\u540e\u4f60\u5c31\u53ef\u4ee5\u642c\u8fdb\u65b0\u5bb6\u4e86\u3002"
                            });
                        else
                            dialogue.lines = (new String[] {
                                "_\u6253\u5de5_\u5efa\u65b0\u5bb6", "\u5927\u53d4\uff0c\u6211\u60f3\u7ed9\u81ea\u5df1\u5efa\u4e2a\u65b0\u5bb6\uff0c\u4eca\u5929\u5e2e\u6211\u53bb\u76d6\u623f\u5427\u3002", "\u4f60\u7684\u94b1\u4e0d\u591f\u554a\uff0c\u591f\u4e86\u518d\u6765\u5427\uff01"
                            });
                        dialogue.speakers = (new byte[] {
                            0, 0, 7
                        });
                        break;
                    }
                    // Because the two earlier bands end in break, this test is reached only at
                    // gameFlow 6 or later. That band has a single form with no money check.
                    if(canvas.gameFlow >= 6)
                    {
                        dialogue.lines = (new String[] {
                            "_\u6253\u5de5_\u5efa\u65b0\u5bb6", "\u5927\u53d4\uff0c\u6211\u60f3\u6269\u5efa\u65b0\u5bb6\uff0c\u4eca\u5929\u5e2e\u6211\u53bb\u76d6\u623f\u5427\u3002", "\u4f60\u7684\u623f\u90fd\u90a3\u4e48\u5927\u4e86\u8fd8\u76d6\uff0c\u4f60\u4e0d\u6015\u62db\u8d3c\u5440\uff01"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 0, 7
                        });
                    }
                }
                break;

            // With specialEvent set, the two affectionXiangLan windows are tried first, then the
            // high-affection check. If none of them holds, the meeting scene at the end of this
            // block is used. So, unlike the shop, this place always produces lines when
            // specialEvent is set.
            case -5:
                if(canvas.specialEvent)
                {
                    if(canvas.affectionXiangLan > 20 && canvas.affectionXiangLan < 25)
                    {
                        dialogue.lines = (new String[] {
                            "\u9999\u5170\uff0c\u6709\u7a7a\u5417\uff1f", "\u4ec0\u4e48\u4e8b \uff1f", "\u6211\u5ffd\u7136\u60f3\u5230\uff0c\u5982\u679c\u5728\u836f\u5e97\u95e8\u53e3\u6302\u4e2a\u6807\u724c\uff0c\u4f1a\u4e0d\u4f1a\u751f\u610f\u66f4\u597d\u4e9b \uff1f", "\u662f\u4e2a\u597d\u4e3b\u610f\u3002\u90a3\u4e48\uff0c\u5199\u4ec0\u4e48\u597d\u5462 \uff1f", "\u6211\u5df2\u7ecf\u51c6\u5907\u597d\u4e86 \u3002\u4f60\u770b \uff0c\u8fd9\u6837\u7684\u53ef\u4ee5\u5417\uff1f", "\u771f\u53eb\u4eba\u4e0d\u6562\u76f8\u4fe1 \uff01\u963f\u5f3a \uff0c\u6211\u8981\u5bf9\u4f60\u53e6\u773c\u76f8\u770b\u4e86 \u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            4, 0, 4, 0, 4, 0, 4
                        });
                        break;
                    }
                    if(canvas.affectionXiangLan > 60 && canvas.affectionXiangLan < 65)
                    {
                        dialogue.lines = (new String[] {
                            "\u9999\u5170\uff0c\u5c0f\u5fc3\u5934\u4e0a\uff01", "\u554a\uff0c\u4f60\u600e\u4e48\u5ffd\u7136\u6251\u8fc7\u6765 \u2026\u2026", "\u4f60\u6ca1\u4e8b\u5427\uff1f\u521a\u624d\u653e\u5728\u67b6\u5b50\u4e0a\u7684\u5305\u88f9\u6389\u4e0b\u6765\u4e86\uff0c\u4f60\u5c31\u7ad9\u5728\u4e0b\u9762\u3002", "\u554a\uff0c\u662f\uff0c\u662f\u554a\u3002\u6211\u653e\u4e1c\u897f\u592a\u4e0d\u5c0f\u5fc3\u4e86\u3002", "\u6ca1\u5413\u7740\u5427\uff1f", "\u6ca1\u4e8b \u3002\u591a\u4e8f\u4f60\u4e86\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 4, 0, 4, 0, 4
                        });
                        break;
                    }
                    // Needs affection of at least 100 and gameFlow 6 or later. If selectedOption
                    // is neither 0 nor 1 inside this block, the break at its end exits with lines
                    // null.
                    if(canvas.affectionXiangLan >= 100 && canvas.gameFlow >= 6)
                    {
                        if(canvas.selectedOption == 0)
                        {
                            dialogue.lines = (new String[] {
                                "\u662f\u963f\u5f3a\u554a\u3002\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", "_\u4e70\u836f_\u6c42\u5a5a", "\u5bb6\u91cc\u8981\u5e38\u5907\u4e9b\u836f\u54e6\u3002", "\u62ff\u597d\u4e86\uff0c\u522b\u6454\u4e86\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                4, 0, 4, 4
                            });
                            break;
                        }
                        if(canvas.selectedOption == 1)
                        {
                            // Both martial of at least 50 and literacy of at least 70 are
                            // required. For example, martial 60 with literacy 65 takes the
                            // three-line form below. Neither value is changed here.
                            if(canvas.martial >= 50 && canvas.literacy >= 70)
                            {
                                dialogue.lines = (new String[] {
                                    "\u662f\u963f\u5f3a\u554a\u3002\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", "_\u4e70\u836f_\u6c42\u5a5a", "\u9999\u5170\uff0c\u6211\u6709\u8bdd\u60f3\u5bf9\u4f60\u8bf4\u3002", "\u4ec0\u4e48\u4e8b\uff1f", "\u6211\u2026\u2026\u6211\u4ece\u5f00\u59cb\u89c1\u5230\u4f60\u7684\u65f6\u5019\u5c31\u559c\u6b22\u4e0a\u4f60\u4e86\u3002\u5ac1\u7ed9\u6211\u597d\u4e48 \uff1f", "\u600e\u4e48\u5ffd\u7136\u8fd9\u4e48\u8bf4\u2026\u2026\u6211\u4e00\u70b9\u51c6\u5907\u4e5f\u6ca1\u6709\u2026\u2026", "\u4f60\uff0c\u4f60\u4e0d\u613f\u610f \uff1f\u662f\u6211\u4e0d\u597d \uff0c\u8fd9\u4e48\u5ffd\u7136\u5c31\u63d0\u51fa\u6765\uff0c\u4e5f\u6ca1\u60f3\u4f60\u7684\u5fc3\u60c5\u2026\u2026", "\u4e0d\uff0c\u4e0d\u662f\u8fd9\u6837\u2026\u2026", "\u90a3\u4e48\u8bf4\uff0c\u4f60\u7b54\u5e94\u4e86\uff1f", "\u8fd9\u8ba9\u4eba\u5bb6\u600e\u4e48\u597d\u610f\u601d\u8bf4\u5417\u2026\u2026\u6211\uff0c\u6211\u7b54\u5e94\u4f60\u3002", "\u592a\u597d\u4e86\uff01\u9999\u5170\uff0c\u8fd9\u662f\u6211\u6700\u9ad8\u5174\u7684\u4e00\u5929\u4e86\uff01", "\u6211\u4e5f\u662f\u2026\u2026"
                                });
                                dialogue.speakers = (new byte[] {
                                    4, 0, 0, 4, 0, 4, 0, 4, 0, 4, 
                                    0, 4
                                });
                                break;
                            }
                            dialogue.lines = (new String[] {
                                "\u662f\u963f\u5f3a\u554a\u3002\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", "_\u4e70\u836f_\u6c42\u5a5a", "\u73b0\u5728\u7684\u6211\u6050\u6015\u9999\u5170\u8fd8\u770b\u4e0d\u4e0a\u2026\u2026\u4ee5\u540e\u518d\u6765\u5427\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                4, 0, 0
                            });
                            break;
                        }
                        break;
                    }
                    // This scene is reached when specialEvent is set but no condition above holds.
                    // Examples are affection 30, or affection 100 with gameFlow 5.
                    dialogue.lines = (new String[] {
                        "\u55ef\uff1f\u4e4b\u524d\u6ca1\u89c1\u8fc7\u4f60\u554a\u3002\u4f60\u662f\u2026\u2026\uff1f", "\u6211\u53eb\u963f\u5f3a \u3002", "\u963f\u5f3a\u5417 ? \u6b22\u8fce\u5230\u9547\u4e0a\u6765 \uff01\u6211\u53eb\u9999\u5170 \uff0c\u8fd9\u91cc\u662f\u6211\u5bb6\u5f00\u7684\u836f\u5e97 \u3002\u8eab\u4f53\u4e0d\u8212\u670d\u7684\u8bdd \uff0c\u968f\u65f6\u8fc7\u6765\u90fd\u53ef\u4ee5 \u3002", "\u597d\u554a \uff0c\u6211\u4f1a\u8bb0\u4f4f\u7684 \u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        4, 0, 4, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 0)
                {
                    // The menu label switches at gameFlow 4. The option 1 branch below makes the
                    // same split, so the label seen before the choice matches the branch that
                    // follows it.
                    String choiceLine;
                    if(canvas.gameFlow < 4)
                        choiceLine = "_\u4e70\u836f_\u6253\u5de5";
                    else
                        choiceLine = "_\u4e70\u836f_\u9001\u793c";
                    dialogue.lines = (new String[] {
                        "\u662f\u963f\u5f3a\u554a\u3002\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", choiceLine, "\u5bb6\u91cc\u8981\u5e38\u5907\u4e9b\u836f\u54e6\u3002", "\u62ff\u597d\u4e86\uff0c\u522b\u6454\u4e86\u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        4, 0, 4, 4
                    });
                    break;
                }
                if(canvas.selectedOption == 1)
                {
                    if(canvas.gameFlow < 4)
                    {
                        String workReply;
                        // As in the woodyard, randomOutcome 0 picks the first reply and any other
                        // value picks the second.
                        if(canvas.randomOutcome == 0)
                            workReply = "\u963f\u5f3a\u4eca\u5929\u5e2e\u6211\u5927\u5fd9\u4e86\u5462\uff0c\u8c22\u5566\uff01";
                        else
                            workReply = "\u8981\u597d\u597d\u5e72\u54e6\u3002\u8fd9\u91cc\u53ef\u4ee5\u5b66\u5230\u4e0d\u5c11\u4e1c\u897f\u7684\u3002";
                        dialogue.lines = (new String[] {
                            "\u662f\u963f\u5f3a\u554a\u3002\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", "_\u4e70\u836f_\u6253\u5de5", workReply
                        });
                        dialogue.speakers = (new byte[] {
                            4, 0, 4
                        });
                        break;
                    }
                    // Kind 3 selects the third table in getReactionType. Only gameFlow 4 or later
                    // reaches the gift path, matching the choice label built in the option 0
                    // branch.
                    int reaction = getReactionType(canvas.selectedItem, 3);
                    if(reaction == 0)
                        text = "\u8c22\u8c22\u3002";
                    else
                    if(reaction == 1)
                        text = "\u8fd9\u4e2a\u2026\u2026\u8c22\u8c22\u4e86\u3002";
                    else
                    if(reaction == 2)
                        text = "\u4f60\u600e\u4e48\u77e5\u9053\u6211\u559c\u6b22\u8fd9\u4e2a\u7684\uff1f\u8c22\u8c22\u3002";
                    else
                    if(reaction == -1)
                        text = "\u6211\u53ef\u4ee5\u4e0d\u8981\u5417\u2026\u2026";
                    // The choice line here must equal the one built in the option 0 branch for
                    // gameFlow 4 or later, and it does, so the menu text before the gift stays the
                    // same.
                    dialogue.lines = (new String[] {
                        "\u662f\u963f\u5f3a\u554a\u3002\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", "_\u4e70\u836f_\u9001\u793c", "\u8fd9\u662f\u9001\u7ed9\u4f60\u7684\u2026\u2026", text
                    });
                    dialogue.speakers = (new byte[] {
                        4, 0, 0, 4
                    });
                }
                break;

            // A specialEvent here yields no lines at all, so the visit has an empty script.
            // Without it, both options share their first two lines and differ only in the last
            // reply.
            case -6:
                if(canvas.specialEvent)
                    break;
                if(canvas.selectedOption == 0)
                {
                    dialogue.lines = (new String[] {
                        "\u8981\u4e70\u70b9\u4ec0\u4e48\u9001\u76f8\u597d\u7684\u5417\uff1f\u6211\u7684\u4e1c\u897f\u6ca1\u6709\u4e0d\u662f\u4e00\u7b49\u4e00\u7684\uff01", "_\u4e70\u793c\u54c1_\u6ca1\u4e8b", "\u8c22\u4e86\u3002\u8fd9\u662f\u8981\u9001\u7ed9\u54ea\u5bb6\u76f8\u597d\u7684\u5440\uff1f"
                    });
                    dialogue.speakers = (new byte[] {
                        5, 0, 5
                    });
                    break;
                }
                if(canvas.selectedOption == 1)
                {
                    dialogue.lines = (new String[] {
                        "\u8981\u4e70\u70b9\u4ec0\u4e48\u9001\u76f8\u597d\u7684\u5417\uff1f\u6211\u7684\u4e1c\u897f\u6ca1\u6709\u4e0d\u662f\u4e00\u7b49\u4e00\u7684\uff01", "_\u4e70\u793c\u54c1_\u6ca1\u4e8b", "\u54df\uff01\u5c31\u6ca1\u4e00\u4ef6\u60a8\u770b\u7684\u4e0a\u773c\u7684\u5417\uff1f"
                    });
                    dialogue.speakers = (new byte[] {
                        5, 0, 5
                    });
                }
                break;

            // There is no specialEvent check at this place. The two option tests are separate ifs
            // with no break between them, so both are evaluated, but only one can match a given
            // selectedOption. randomEvent 0 to 3 picks the text; any other value leaves text null
            // as the last line.
            case -7:
                if(canvas.selectedOption == 0)
                {
                    switch(canvas.randomEvent)
                    {
                    case 0:
                        text = "\u597d\u7f8e\u7684\u666f\u8272\uff0c\u5fc3\u60c5\u4e00\u4e0b\u5b50\u53d8\u597d\u4e86\uff0c\u7cbe\u795e\u4e5f\u53d8\u597d\u4e86\uff01";
                        break;

                    case 1:
                        text = "\u5728\u6811\u6797\u91cc\u8ff7\u8def\u4e86\u2026\u2026\u82b1\u4e86\u597d\u591a\u529b\u6c14\u624d\u51fa\u6765";
                        break;

                    case 2:
                        text = "\u62e3\u5230100\u5757\u94b1\u4e86\uff01\u8fd0\u6c14\u771f\u597d\uff01";
                        break;

                    case 3:
                        text = "\uff08\u4e00\u6478\u53e3\u888b\uff09\u6211\u7684\u94b1\u888b\u5462\uff1f\u662f\u4e0d\u662f\u6389\u5728\u4ec0\u4e48\u5730\u65b9\u4e86\uff1f";
                        break;
                    }
                    dialogue.lines = (new String[] {
                        "_\u6563\u6b65_\u5bfb\u5b9d", text
                    });
                    dialogue.speakers = (new byte[] {
                        0, 0
                    });
                }
                // Option 1 adds a fixed middle line before the random result, so its script has
                // three lines where option 0 has two.
                if(canvas.selectedOption == 1)
                {
                    switch(canvas.randomEvent)
                    {
                    case 0:
                        text = "\u53d1\u73b0\u4e9b\u788e\u94f6\u5b50\u2026\u2026\u521a\u521a\u591f\u672c\u7684\u3002";
                        break;

                    case 1:
                        text = "\u4e00\u76d2\u91d1\u5b50\uff01\u8d5a\u5927\u4e86\uff01";
                        break;

                    case 2:
                        text = "\u627e\u5230\u4e86\u4f20\u8bf4\u4e2d\u7684\u5b9d\u85cf!\u592a\u68d2\u4e86\uff01";
                        break;

                    case 3:
                        text = "\u4e00\u4e2a\u7a7a\u7bb1\u5b50\uff1f\u7a7a\u6b22\u559c\u4e00\u573a\uff0c\u5509\u3002";
                        break;
                    }
                    dialogue.lines = (new String[] {
                        "_\u6563\u6b65_\u5bfb\u5b9d", "\u4ece\u8fd9\u4e2a\u5730\u65b9\u770b\u5e94\u8be5\u4f1a\u6709\u5b9d\u85cf\u2026\u2026", text
                    });
                    dialogue.speakers = (new byte[] {
                        0, 0, 0
                    });
                }
                break;

            // specialEvent yields no lines here. Option 0 chooses its last line by comparing money
            // with 100 only; money is read and not taken.
            case -8:
                if(canvas.specialEvent)
                    break;
                if(canvas.selectedOption == 0)
                {
                    String payReply;
                    if(canvas.money >= 100)
                        payReply = "\u7ed9\u4f60\uff0c\u8fd9\u662f100\u4e24\u3002";
                    else
                        payReply = "\u7b97\u4e86\uff0c\u94b1\u4e0d\u591f";
                    dialogue.lines = (new String[] {
                        "_\u67e5\u770b\u597d\u611f_\u63a2\u542c\u60c5\u62a5", "\u60f3\u77e5\u9053\u522b\u4eba\u5bf9\u4f60\u7684\u770b\u6cd5\u5417\uff1f\u53ea\u8981100\u4e24\u3002", payReply
                    });
                    dialogue.speakers = (new byte[] {
                        0, 8, 0
                    });
                } else
                if(canvas.selectedOption == 1)
                {
                    // The four randomEvent cases give four different texts, and a value outside 0
                    // to 3 leaves text null in the two-line script. The choice line is the same as
                    // in the option 0 branch.
                    switch(canvas.randomEvent)
                    {
                    case 0:
                        text = "\u5c0f\u7fe0\u559c\u6b22\u5973\u5b50\u7528\u7684\u4e1c\u897f\uff0c\u8102\u7c89\u6216\u9996\u9970\u5e94\u8be5\u90fd\u4e0d\u9519\u3002\u5979\u522b\u9001\u592a\u8fc7\u9ad8\u96c5\u7684\u4e1c\u897f\u3002\u5b9e\u9645\u70b9\u5427\u3002\u3002";
                        break;

                    case 1:
                        text = "\u9999\u5170\u559c\u6b22\u7684\u4eba\uff0c\u6587\uff0c\u6b66\u90fd\u4e0d\u80fd\u592a\u5dee\u3002\u5979\u559c\u6b22\u827a\u672f\uff0c\u8ba8\u538c\u5546\u4eba\u3002\u9001\u5979\u4e66\u753b\u5427\u3002\u793c\u7269\u592a\u5962\u534e\u4f1a\u8ba9\u5979\u8ba8\u538c\u54e6\u3002";
                        break;

                    case 2:
                        text = "\u5982\u6708\u559c\u6b22\u6709\u6587\u91c7\u7684\u4eba\uff0c\u5f88\u8ba8\u538c\u66b4\u529b\u3002\u9001\u5979\u4e66\u7c4d\u5427\uff1f\u9001\u6b66\u5177\u7684\u8bdd\uff0c\u4f60\u81ea\u5df1\u4e5f\u8be5\u77e5\u9053\u7ed3\u679c\u3002";
                        break;

                    case 3:
                        text = "\u65e0\u53cc\u4e00\u76f4\u60f3\u627e\u5728\u6b66\u672f\u4e0a\u80fd\u548c\u5979\u4e00\u51b3\u9ad8\u4e0b\u7684\u4eba\u3002\u8ba9\u81ea\u5df1\u53d8\u5f97\u5f3a\u4e9b\u5427\u3002\u5979\u5f88\u559c\u6b22\u53ef\u7231\u7684\u5c0f\u73a9\u610f\uff0c\u610f\u60f3\u4e0d\u5230\u5427\uff1f\u5979\u53ea\u559c\u6b22\u7a7a\u624b\u7684\u683c\u6597\u3002\u8ba8\u538c\u88c5\u9970\u54c1\u3002";
                        break;
                    }
                    dialogue.lines = (new String[] {
                        "_\u67e5\u770b\u597d\u611f_\u63a2\u542c\u60c5\u62a5", text
                    });
                    dialogue.speakers = (new byte[] {
                        0, 8
                    });
                }
                break;

            // The braces limit betResult, greeting and gamblingResult to this case. The win or
            // loss text is computed on every call, including steps 0 and 1, where it is built but
            // not placed into lines.
            case -9:
            {
                String betResult = null;
                String greeting = "\u516c\u5b50\uff0c\u4eca\u513f\u6709\u5174\u81f4\u6765\u4e24\u628a\u5417\uff1f";
                // a dice total above 9 counts as "big" (choice 0), otherwise "small" (choice 1)
                int gamblingResult;
                // A total of 9 is the highest small total and 10 the lowest big one. With three
                // dice the totals run from 3 to 18 if each die shows 1 to 6, but the code itself
                // does not limit the dice values.
                if(canvas.diceA + canvas.diceB + canvas.diceC > 9)
                    gamblingResult = 0;
                else
                    gamblingResult = 1;
                // At step 2, selectedOption holds the big or small pick, and a match pays double
                // the bet in the text. For example, dice 3, 4 and 5 total 12, which is big (0).
                // With a bet of 50, pick 0 shows 100 and pick 1 shows the 50 being lost. The
                // method only reports the amount and does not change money.
                if(canvas.selectedOption == gamblingResult)
                    betResult = "\u8fd0\u6c14\u4e0d\u9519\u4e48\uff01\u8fd9\u662f\u4f60\u7684" + (2 * canvas.gamblingBet) + "\u91d1\u3002";
                else
                if(canvas.selectedOption != gamblingResult)
                    betResult = "\u54c8\u54c8\uff0c\u6211\u8d62\u4e86\u3002\u4f60\u7684" + canvas.gamblingBet + "\u91d1\u6211\u6536\u4e0b\u4e86\u3002";
                // Each gamblingStep restarts the script from the greeting, so steps 1 and 2 repeat
                // the earlier lines before adding their own. At step 0, a selectedOption other
                // than 0 or 1 leaves lines null. A step value other than 0, 1 or 2 also leaves
                // lines null.
                if(canvas.gamblingStep == 0)
                {
                    if(canvas.selectedOption == 0)
                    {
                        dialogue.lines = (new String[] {
                            greeting, "_\u4e0b\u6ce8_\u79bb\u5f00"
                        });
                        dialogue.speakers = (new byte[] {
                            6, 0
                        });
                    }
                    // At step 0, selectedOption 1 appends the farewell line. Option 0
                    // stops at the choice line so the bet step can follow.
                    if(canvas.selectedOption == 1)
                    {
                        dialogue.lines = (new String[] {
                            greeting, "_\u4e0b\u6ce8_\u79bb\u5f00", "\u6162\u8d70\uff0c\u8bb0\u5f97\u518d\u6765\u5662\uff01"
                        });
                        dialogue.speakers = (new byte[] {
                            6, 0, 6
                        });
                    }
                    break;
                }
                if(canvas.gamblingStep == 1)
                {
                    dialogue.lines = (new String[] {
                        greeting, "_\u4e0b\u6ce8_\u79bb\u5f00", "\u4e0b\u591a\u5c11\uff1f"
                    });
                    dialogue.speakers = (new byte[] {
                        6, 0, 6
                    });
                    break;
                }
                if(canvas.gamblingStep == 2)
                {
                    // The dice line is built from diceA, diceB and diceC and repeats the same
                    // greater-than-9 test as gamblingResult, so the verdict shown agrees with
                    // betResult. For example, dice 1, 2 and 3 total 6, which is small. Pick 1 then
                    // shows twice the bet, and pick 0 shows the bet being lost.
                    dialogue.lines = (new String[] {
                        greeting, "_\u4e0b\u6ce8_\u79bb\u5f00", "\u4e0b\u591a\u5c11\uff1f", "\u538b\u5927\u538b\u5c0f\u5566\uff01", "_\u538b\u5927_\u538b\u5c0f", "\u5f00\u5566\uff01\u2026\u2026", canvas.diceA + "\u70b9\uff0c" + canvas.diceB + "\u70b9\uff0c" + canvas.diceC + "\u70b9\uff0c" + (canvas.diceA + canvas.diceB + canvas.diceC) + "\u70b9," + (canvas.diceA + canvas.diceB + canvas.diceC > 9 ? "\u5927" : "\u5c0f") + "\u5566\u3002", betResult
                    });
                    // Eight speaker bytes for eight lines; only the two choice lines use speaker
                    // 0.
                    dialogue.speakers = (new byte[] {
                        6, 0, 6, 6, 0, 6, 6, 6
                    });
                }
                break;
            }

            case -10:
                // The peddler has no specialEvent check. The closing reply after the buy or
                // don't-buy choice depends only on selectedOption.
                if(canvas.selectedOption == 0)
                    text = "\u80fd\u9047\u5230\u6211\u7b97\u4f60\u8fd0\u6c14\u597d\uff01";
                if(canvas.selectedOption == 1)
                    text = "\u4e0b\u6b21\u9047\u5230\u6211\u53ef\u8981\u628a\u63e1\u673a\u4f1a\u54e6\uff01";
                // A selectedOption other than 0 or 1 leaves text null, and it is placed into the
                // third line.
                dialogue.lines = (new String[] {
                    "\u6709\u597d\u4e1c\u897f\u5356\u55bd\uff01\u90fd\u662f\u5e73\u5e38\u4e70\u4e0d\u5230\u7684\u54e6\uff01", "_\u4e70_\u4e0d\u4e70", text
                });
                dialogue.speakers = (new byte[] {
                    9, 0, 9
                });
                break;

            // With specialEvent set, the affectionRuYue windows at 21 to 24 and 61 to 64 come
            // first, then the high-affection check, then the first-meeting scene as a fallback.
            // This place therefore always produces lines when specialEvent is set.
            case -11:
                if(canvas.specialEvent)
                {
                    if(canvas.affectionRuYue > 20 && canvas.affectionRuYue < 25)
                    {
                        dialogue.lines = (new String[] {
                            "\u5982\u6708\u5c0f\u59d0\uff0c\u6211\u6709\u4e9b\u95ee\u9898\u60f3\u8bf7\u6559\u5c0f\u59d0\u3002", "\u516c\u5b50\u8bf7\u8bf4 \u3002", "\u5b50\u66f0 \u201c\u4ec1\u8005\u4e50\u5c71 \uff0c\u667a\u8005\u4e50\u6c34 \u201d\uff0c\u4e0d\u77e5\u4f55\u89e3 \u3002", "\u5c71\u8005\u6052\u4e5f \u3002\u5bbd\u5bb9\u4ec1\u539a \uff0c\u4e0d\u5f79\u4e8e\u7269 \uff0c\u4e0d\u4f24\u4e8e\u7269 \u3002\u6c34\u8005\u52a8\u4e5f \uff0c\u660e\u4e8b\u7269\u4e4b\u4e07\u5316 \uff0c\u4ea6\u4e0e\u4e4b\u4e07\u5316 \u3002", "\u5c0f\u751f\u660e\u767d\u4e86 \u3002\u591a\u8c22\u5c0f\u59d0\u6307\u6559 \u3002", "\u516c\u5b50\u8fdb\u6765\u9887\u6709\u8fdb\u6b65 \uff0c\u60f3\u6765\u662f\u4e0b\u4e86\u82e6\u529f\u4e86 \u3002\u5c0f\u5973\u5b50\u4f69\u670d \u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 2, 0, 2, 0, 2
                        });
                        break;
                    }
                    if(canvas.affectionRuYue > 60 && canvas.affectionRuYue < 65)
                    {
                        dialogue.lines = (new String[] {
                            "\u516c\u5b50\u6765\u5566\u3002\u6b63\u597d\u6211\u6709\u4e00\u8054\uff0c\u53ea\u6709\u4e0a\u8054\u6ca1\u6709\u4e0b\u8054\uff0c\u516c\u5b50\u80fd\u5bf9\u4e0a\u6765\u5417\uff1f", "\u5c0f\u59d0\u8bf7\u8bf4\u3002", "\u6625\u98ce\u548c\u7166\u5343\u95e8\u67f3\u3002", "\u6696\u96e8\u6674\u5f00\u4e00\u5f84\u82b1\u3002", "\u4e94\u98ce\u5341\u96e8\u7686\u4e3a\u745e\uff1f", "\u4e07\u7d2b\u5343\u7ea2\u603b\u662f\u6625\u3002", "\u8239\u8f7d\u8d27\u7269\u8d27\u91cd\u8239\u8f7b\u8f7b\u8f7d\u91cd\u3002", "\u4e08\u91cf\u5730\u571f\u5730\u957f\u4e08\u77ed\u77ed\u91cf\u957f\u3002", "\u516c\u5b50\u679c\u7136\u9ad8\u624d\uff01\u516c\u5b50\u8fdb\u6b65\u795e\u901f\uff0c\u5c0f\u5973\u5b50\u4f69\u670d\u3002", "\u5c0f\u59d0\u5ba2\u6c14\u4e86\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            2, 0, 2, 0, 2, 0, 2, 0, 2, 0
                        });
                        break;
                    }
                    // Entering the proposal path needs affection of at least 100, literacy of at
                    // least 60 and gameFlow 6 or later. Accepting it, when choosing option 1,
                    // needs literacy of at least 100.
                    if(canvas.affectionRuYue >= 100 && canvas.literacy >= 60 && canvas.gameFlow >= 6)
                    {
                        if(canvas.selectedOption == 0)
                        {
                            String teacherLine;
                            String replyLine;
                            // randomOutcome 0 picks one pair of teacher and reply lines, and any
                            // other value picks the other pair. These are the same two pairs used
                            // by the literacy path of the normal menu below.
                            if(canvas.randomOutcome == 0)
                            {
                                teacherLine = "\u5728\u4eca\u5929\u7684\u6559\u4e66\u4e2d\uff0c\u6211\u81ea\u5df1\u4e5f\u6709\u4e86\u65b0\u7684\u5fc3\u5f97\u3002";
                                replyLine = "\u4eca\u5929\u7684\u8bfe\u5f88\u4e0d\u9519\u5462\uff0c\u8be5\u597d\u597d\u8c22\u4f60\u624d\u662f\u3002";
                            } else
                            {
                                teacherLine = "\u5b66\u5802\u6b63\u7f3a\u4eba\u624b\uff0c\u4f60\u6765\u5e2e\u5fd9\u592a\u597d\u4e86\u3002";
                                replyLine = "\u5982\u6708\u59d1\u5a18\uff0c\u4e0d\u7528\u5ba2\u6c14\u3002";
                            }
                            dialogue.lines = (new String[] {
                                "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u4e66_\u6c42\u5a5a", teacherLine, replyLine
                            });
                            dialogue.speakers = (new byte[] {
                                2, 0, 2, 0
                            });
                            break;
                        }
                        if(canvas.selectedOption == 1)
                        {
                            if(canvas.literacy >= 100)
                            {
                                dialogue.lines = (new String[] {
                                    "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u4e66_\u6c42\u5a5a", "\u5173\u5173\u96ce\u9e20\uff0c\u5728\u6cb3\u4e4b\u6d32\u3002", "\u7a88\u7a95\u6dd1\u5973 \uff0c\u541b\u5b50\u597d\u9011 \u3002", "\u53c2\u5dee\u8347\u83dc \uff0c\u5de6\u53f3\u6d41\u4e4b \u3002", "\u7a88\u7a95\u6dd1\u5973 \uff0c\u5be4\u5bd0\u6c42\u4e4b \u3002", "\u516c\u5b50\u5728\u8bfb\u4e66\u5417 \uff1f", "\u4e0d \uff0c\u8fd9\u662f\u6211\u8981\u5bf9\u5c0f\u59d0\u8bf4\u7684\u5fc3\u610f \u3002", "\u516c\u5b50 \uff0c\u4f60\u522b\u62ff\u6211\u5f00\u73a9\u7b11 \u2026\u2026", "\u5c0f\u59d0\u5f53\u80fd\u95fb\u7384\u6b4c\u800c\u77e5\u96c5\u610f \uff0c\u81ea\u5f53\u77e5\u9053\u5c0f\u751f\u4e00\u7247\u771f\u5fc3 \u3002\u4e0d\u77e5\u5c0f\u59d0\u610f\u4e0b\u5982\u4f55 \uff1f", "\u516c\u5b50\u7f8e\u610f \uff0c\u5c0f\u5973\u5b50\u4e0d\u6562\u8f9c\u8d1f \u3002\u5c0f\u5973\u5b50\u613f\u4e0e\u516c\u5b50\u76f8\u968f \u3002", "\u591a\u8c22\u5c0f\u59d0\u7f8e\u610f \uff01", "\u53eb\u6211\u5982\u6708\u5427 \u2026\u2026", "\u5982\u6708 \u3002", "\u516c\u5b50 \u2026\u2026"
                                });
                                dialogue.speakers = (new byte[] {
                                    2, 0, 0, 0, 0, 0, 2, 0, 2, 0, 
                                    2, 0, 2, 0, 2
                                });
                                break;
                            }
                            // Literacy from 60 to 99 lands here, because 60 was needed to enter
                            // this block and 100 would have taken the longer script. The
                            // three-line form uses speakers 2, 0, 0.
                            dialogue.lines = (new String[] {
                                "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u4e66_\u6c42\u5a5a", "\u5982\u6708\u559c\u6b22\u6709\u624d\u5b66\u7684\u4eba\u2026\u2026\u6211\u73b0\u5728\u8fd8\u4e0d\u591f\u5462\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                2, 0, 0
                            });
                        }
                        break;
                    }
                    // This scene is used when specialEvent is set and none of the three conditions
                    // hold. For example, affection 100 with literacy 59, or gameFlow 5, gives this
                    // four-line scene.
                    dialogue.lines = (new String[] {
                        "\u4f60\u597d\u3002", "\u554a \u2026\u2026\u4f60\u597d \uff0c\u6211\u53eb\u963f\u5f3a \u3002", "\u963f\u5f3a\u516c\u5b50\u597d \u3002\u5c0f\u5973\u5b50\u540d\u53eb\u5982\u6708 \u3002\u8fd9\u91cc\u662f\u5b66\u5802 \uff0c\u516c\u5b50\u6709\u7a7a\u7684\u8bdd \uff0c\u53ef\u4ee5\u8fc7\u6765\u8bfb\u4e66\u542c\u8bb2 \u3002", "\u591a\u8c22\u59d1\u5a18 \uff0c\u6211\u4f1a\u7684 \u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        2, 0, 2, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 0)
                {
                    // The choice line is built in each selectedOption branch, and both must produce
                    // the same string. Both branches use literacy below 60 for the first label and
                    // gameFlow below 4 for the second. For example, literacy 40 at gameFlow 5
                    // gives the study-and-gift pair in both branches.
                    String secondOption;
                    if(canvas.gameFlow < 4)
                        secondOption = "\u6ca1\u4e8b";
                    else
                        secondOption = "\u9001\u793c";
                    if(canvas.literacy < 60)
                    {
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", "_\u6c42\u5b66_" + secondOption, "\u597d\u554a\uff0c\u90a3\u6211\u5c31\u7ed9\u4f60\u4e0a\u4e00\u8bfe\u3002", "\u591a\u8c22\u59d1\u5a18\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            2, 0, 2, 0
                        });
                        break;
                    }
                    // Only literacy of 60 or more reaches this point. The first label of the
                    // choice line switches accordingly, while the second label still comes from
                    // the gameFlow test above.
                    if(canvas.randomOutcome == 0)
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u4e66_" + secondOption, "\u5728\u4eca\u5929\u7684\u6559\u4e66\u4e2d\uff0c\u6211\u81ea\u5df1\u4e5f\u6709\u4e86\u65b0\u7684\u5fc3\u5f97\u3002", "\u4eca\u5929\u7684\u8bfe\u5f88\u4e0d\u9519\u5462\uff0c\u8be5\u597d\u597d\u8c22\u4f60\u624d\u662f\u3002"
                        });
                    else
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u4e66_" + secondOption, "\u5b66\u5802\u6b63\u7f3a\u4eba\u624b\uff0c\u4f60\u6765\u5e2e\u5fd9\u592a\u597d\u4e86\u3002", "\u5982\u6708\u59d1\u5a18\uff0c\u4e0d\u7528\u5ba2\u6c14\u3002"
                        });
                    dialogue.speakers = (new byte[] {
                        2, 0, 2, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 1)
                {
                    // Mirrors the thresholds of the option 0 branch above, so the choice line reads
                    // the same in both branches.
                    String firstOption;
                    if(canvas.literacy < 60)
                        firstOption = "_\u6c42\u5b66";
                    else
                        firstOption = "_\u6559\u4e66";
                    if(canvas.gameFlow < 4)
                    {
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", firstOption + "_\u6ca1\u4e8b", "\u6ca1\u4ec0\u4e48\u4e8b\uff0c\u968f\u4fbf\u8f6c\u8f6c\u3002", "\u6d6a\u8d39\u65f6\u95f4\u53ef\u4e0d\u597d\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            2, 0, 0, 2
                        });
                        break;
                    }
                    // Kind 2 selects the second table in getReactionType. As with the other gift
                    // paths, the four handled results cover every value that method returns, so
                    // giftReply is always set here.
                    int reaction = getReactionType(canvas.selectedItem, 2);
                    if(reaction == 0)
                        giftReply = "\u8c22\u8c22\u3002";
                    else
                    if(reaction == 1)
                        giftReply = "\u591a\u8c22\u4e86\u2026\u2026";
                    else
                    if(reaction == 2)
                        giftReply = "\u591a\u8c22\u3002\u8fd9\u4e2a\u2026\u2026\u6211\u5f88\u559c\u6b22\u3002";
                    else
                    if(reaction == -1)
                        giftReply = "\u8fd9\u4e2a\u2026\u2026\u8c22\u8c22\u4f60\u7684\u597d\u610f\uff0c\u5fc3\u9886\u4e86\u3002";
                    dialogue.lines = (new String[] {
                        "\u963f\u5f3a\u6765\u5566\u3002", firstOption + "_\u9001\u793c", "\u5c0f\u5c0f\u793c\u7269\uff0c\u8fd8\u671b\u7b11\u7eb3\u3002", giftReply
                    });
                    dialogue.speakers = (new byte[] {
                        2, 0, 0, 2
                    });
                }
                break;

            // As at the school, specialEvent first tries the affectionWuShuang windows at 21 to 24
            // and 61 to 64, then the high-affection check, and falls back to the first-meeting
            // scene. Lines are therefore always produced when specialEvent is set.
            case -12:
                if(canvas.specialEvent)
                {
                    if(canvas.affectionWuShuang > 20 && canvas.affectionWuShuang < 25)
                    {
                        dialogue.lines = (new String[] {
                            "\u65e0\u53cc\uff0c\u4f60\u7684\u529f\u592b\u8fd9\u4e48\u597d\uff0c\u8ddf\u8c01\u5b66\u7684\uff1f", "\u6211\u8001\u7238\u6559\u6211\u7684 \u3002\u4ed6\u6bd4\u6211\u5389\u5bb3\u591a\u4e86 \u3002", "\u4f60\u5df2\u7ecf\u8fd9\u4e48\u5389\u5bb3\u4e86 \uff0c\u90a3\u4ed6 \u2026\u2026\u4e0d\u53ef\u60f3\u8c61 \u3002", "\u4ed6\u7a7a\u624b\u6253\u5012\u8fc7\u718a\u54e6 \uff01\u6211\u4e00\u76f4\u60f3\u53d8\u5f97\u50cf\u4ed6\u90a3\u4e48\u5f3a \u3002", "\u4e0d\u8fc7\uff0c\u5927\u5bb6\u597d\u8c61\u56e0\u6b64\u90fd\u5f88\u6015\u4f60\u54e6\uff1f\u4f1a\u53d8\u5f97\u6ca1\u4eba\u8981\u7684\u54e6\u3002", "\u54fc\uff0c\u548c\u6211\u76f8\u914d\u7684\u4eba\uff0c\u5982\u679c\u6bd4\u6211\u8fd8\u5f31\uff0c\u90a3\u8fd8\u6709\u4ec0\u4e48\u610f\u601d\u4e86\uff1f\u6ca1\u7528\u7684\u5bb6\u4f19\u60f3\u62b1\u6028\u5c31\u8ba9\u4ed6\u4eec\u62b1\u6028\u53bb\u5427\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            0, 3, 0, 3, 0, 3
                        });
                        break;
                    }
                    if(canvas.affectionWuShuang > 60 && canvas.affectionWuShuang < 65)
                    {
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\uff0c\u4f60\u7684\u6b66\u827a\u4e0a\u8fdb\u4e86\u4e0d\u5c11\u554a\u3002\u548c\u6211\u6253\u4e00\u67b6\u5427\u3002", "\u6211 \uff0c\u6211\u600e\u4e48\u53ef\u80fd\u6253\u7684\u8fc7 \u2026\u2026", "\u5e9f\u8bdd\u5c11\u8bf4 \uff0c\u770b\u62db \uff01", "\u7b49 \uff0c\u7b49\u7b49 \uff01\uff08\u8eb2\u8fc7 \uff09", "\u5c45\u7136\u80fd\u8eb2\u8fc7\u53bb \uff1f\u90a3\u4e48 \uff0c\u4e0b\u4e00\u62db \uff01", "\u4e0d\u8981\u554a \u2026\u2026\uff08\u88ab\u8e22\u4e2d \uff09", "\u6bd4\u4ee5\u524d\u8fdb\u6b65\u591a\u4e86 \u3002\u6211\u8981\u53e6\u773c\u770b\u4f60\u55bd \u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            3, 0, 3, 0, 3, 0, 3
                        });
                        break;
                    }
                    // Entering the proposal path needs affection of at least 100, martial of at
                    // least 60 and gameFlow 6 or later. Accepting it, when choosing option 1,
                    // needs martial of at least 100.
                    if(canvas.affectionWuShuang >= 100 && canvas.martial >= 60 && canvas.gameFlow >= 6)
                    {
                        if(canvas.selectedOption == 0)
                        {
                            // randomOutcome 0 gives the five-line form with a closing line, and
                            // any other value gives the four-line form. Both share the same first
                            // three lines.
                            if(canvas.randomOutcome == 0)
                            {
                                dialogue.lines = (new String[] {
                                    "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u5b66_\u6c42\u5a5a", "\u5e2e\u6211\u8bad\u7ec3\u4e0b\u90a3\u4e9b\u521a\u5165\u95e8\u7684\u5f1f\u5b50\uff0c\u5c0f\u5fc3\u522b\u5f04\u4f24\u4ed6\u4eec\u54e6\u3002", "\u6211\u89c9\u5f97\u81ea\u5df1\u4e5f\u6709\u6240\u63d0\u9ad8\u4e86\u3002", "\u55ef\uff0c\u4eca\u5929\u7684\u8bad\u7ec3\u5f88\u4e0d\u9519\uff01"
                                });
                                dialogue.speakers = (new byte[] {
                                    3, 0, 3, 0, 3
                                });
                                break;
                            }
                            dialogue.lines = (new String[] {
                                "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u5b66_\u6c42\u5a5a", "\u5e2e\u6211\u8bad\u7ec3\u4e0b\u90a3\u4e9b\u521a\u5165\u95e8\u7684\u5f1f\u5b50\uff0c\u5c0f\u5fc3\u522b\u5f04\u4f24\u4ed6\u4eec\u54e6\u3002", "\u6ca1\u95ee\u9898\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                3, 0, 3, 0
                            });
                            break;
                        }
                        if(canvas.selectedOption == 1)
                        {
                            if(canvas.martial >= 100)
                            {
                                dialogue.lines = (new String[] {
                                    "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u5b66_\u6c42\u5a5a", "\u65e0\u53cc\u554a\uff0c\u4f60\u8bf4\u6211\u73b0\u5728\u7684\u529f\u592b\u7ec3\u7684\u8fd8\u6210\u4e48\uff1f", "\u55ef...\u963f\u5f3a\u73b0\u5728\u80fd\u548c\u6211\u6253\u6210\u5e73\u624b\u4e86\u5427 \uff1f\u770b\u6765\u6211\u5f88\u5feb\u5c31\u4f1a\u4e0d\u662f\u4f60\u7684\u5bf9\u624b\u4e86 \u3002\u4e0d\u6127\u662f\u963f\u5f3a \uff0c\u771f\u662f\u6b66\u5b66\u65b9\u9762\u7684\u5929\u624d \u3002", "\u65e0\u53cc \uff0c\u8fd9\u6837\u7684\u8bdd\uff0c\u6211\u6709\u4e9b\u8bdd\u60f3\u548c\u4f60\u8bf4 \u2026\u2026\u90a3\u4e2a \uff0c\u5ac1\u7ed9\u6211\u5427 \uff01", "\u554a \uff0c\u597d\u554a \u3002", "\u679c\u7136\u4e0d\u884c\u5417\u2026\u2026\u4e5f\u662f\uff0c\u54ea\u6709\u8fd9\u4e48\u4ed3\u4fc3\u7684\u6c42\u5a5a\u7684\u2026\u2026", "\u55ef \uff1f\u4f60\u8bf4\u4ec0\u4e48 \uff1f", "\u6211\u8bf4\u597d\u3002\u6211\u613f\u610f,\u5446\u5b50\u3002", "\u6211\u6ca1\u542c\u9519 \uff01\u592a\u597d\u4e86 \uff01\u2026\u2026\u6211\u90fd\u4e0d\u77e5\u9053\u8be5\u8bf4\u4ec0\u4e48\u597d\u4e86 \uff0c\u771f\u7684 \uff0c\u6211\u592a\u9ad8\u5174\u4e86 \uff01"
                                });
                                dialogue.speakers = (new byte[] {
                                    3, 0, 0, 3, 0, 3, 0, 0, 3, 0
                                });
                                break;
                            }
                            // Martial from 60 to 99 lands here, since 60 was needed to enter this
                            // block and 100 takes the longer script.
                            dialogue.lines = (new String[] {
                                "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u5b66_\u6c42\u5a5a", "\u65e0\u53cc\u8bf4\u8fc7\u4e0d\u559c\u6b22\u6bd4\u5979\u5f31\u7684\u4eba\u2026\u2026\u6211\u73b0\u5728\u8fd9\u4e2a\u6837\u5b50\u8fd8\u662f\u4e0d\u884c\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                0, 3, 0
                            });
                        }
                        break;
                    }
                    // This is the fallback scene when specialEvent is set and no condition above
                    // holds. For example, affection 100 with martial 59 ends here.
                    dialogue.lines = (new String[] {
                        "\u54c7\uff0c\u6709\u4f4d\u5927\u59d0\u5728\u8fd9\u91cc\u3002", "\u54e6 \uff0c\u65b0\u9762\u5b54 \uff01\u8981\u548c\u6211\u6253\u4e00\u67b6\u73a9\u73a9\u5417 \uff1f", "\u6253\u67b6 \u2026\u2026\u73a9\u513f \uff1f\u8fd9\u662f\u4ec0\u4e48\u5730\u65b9\u554a \uff1f", "\u8fd9\u91cc\u662f\u6b66\u9986\u5566 \uff0c\u8981\u953b\u70bc\u8eab\u4f53\u7684\u8bdd\u5c31\u6765\u5427 \u3002\u5582 \uff0c\u6211\u770b\u4f60\u4e5f\u6709\u70b9\u529b\u6c14 \uff0c\u6765\u548c\u6211\u6253\u4e00\u67b6\u5566 \uff01", "\u8fd9\u4e2a \u2026\u2026\u8fd8\u662f\u4e0b\u6b21\u5427 \u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        0, 3, 0, 3, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 0)
                {
                    // As at the school, both selectedOption branches build the same choice line.
                    // Both use martial below 60 for the first label and gameFlow below 4 for the
                    // second.
                    String secondOption;
                    if(canvas.gameFlow < 4)
                        secondOption = "\u6ca1\u4e8b";
                    else
                        secondOption = "\u9001\u793c";
                    if(canvas.martial < 60)
                    {
                        // Below martial 60, the first option also depends on money of at least
                        // 100. For example, money 80 gives the three-line form, whose last line
                        // uses speaker 0. money is not reduced here.
                        if(canvas.money >= 100)
                        {
                            dialogue.lines = (new String[] {
                                "\u963f\u5f3a\u6765\u5566\u3002", "_\u8bad\u7ec3_" + secondOption, "\u6765\u5f53\u6211\u7684\u5bf9\u624b\u5427\u3002\u7528\u8eab\u4f53\u6765\u5b66\u4f1a\u6b66\u5b66\u7684\u7cbe\u8981\uff01", "\u597d\u5427\uff08\u770b\u6765\u8981\u6328\u6253\u4e86...\uff09\u3002"
                            });
                            dialogue.speakers = (new byte[] {
                                3, 0, 3, 0
                            });
                            break;
                        }
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", "_\u8bad\u7ec3_" + secondOption, "\u94b1\u4e0d\u591f\uff0c\u7b97\u4e86\u5427"
                        });
                        dialogue.speakers = (new byte[] {
                            3, 0, 0
                        });
                        break;
                    }
                    // Only martial of 60 or more reaches this point. randomOutcome 0 picks the
                    // five-line form and any other value the four-line form, mirroring the
                    // proposal block above.
                    if(canvas.randomOutcome == 0)
                    {
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u5b66_" + secondOption, "\u5e2e\u6211\u8bad\u7ec3\u4e0b\u90a3\u4e9b\u521a\u5165\u95e8\u7684\u5f1f\u5b50\uff0c\u5c0f\u5fc3\u522b\u5f04\u4f24\u4ed6\u4eec\u54e6\u3002", "\u6211\u89c9\u5f97\u81ea\u5df1\u4e5f\u6709\u6240\u63d0\u9ad8\u4e86\u3002", "\u55ef\uff0c\u4eca\u5929\u7684\u8bad\u7ec3\u5f88\u4e0d\u9519\uff01"
                        });
                        dialogue.speakers = (new byte[] {
                            3, 0, 3, 0, 3
                        });
                        break;
                    }
                    dialogue.lines = (new String[] {
                        "\u963f\u5f3a\u6765\u5566\u3002", "_\u6559\u5b66_" + secondOption, "\u5e2e\u6211\u8bad\u7ec3\u4e0b\u90a3\u4e9b\u521a\u5165\u95e8\u7684\u5f1f\u5b50\uff0c\u5c0f\u5fc3\u522b\u5f04\u4f24\u4ed6\u4eec\u54e6\u3002", "\u6ca1\u95ee\u9898\u3002"
                    });
                    dialogue.speakers = (new byte[] {
                        3, 0, 3, 0
                    });
                    break;
                }
                if(canvas.selectedOption == 1)
                {
                    // Mirrors the thresholds of the option 0 branch above, so the choice line reads
                    // the same in both branches.
                    String firstOption;
                    if(canvas.martial < 60)
                        firstOption = "_\u8bad\u7ec3";
                    else
                        firstOption = "_\u6559\u5b66";
                    if(canvas.gameFlow < 4)
                    {
                        dialogue.lines = (new String[] {
                            "\u963f\u5f3a\u6765\u5566\u3002", firstOption + "_\u6ca1\u4e8b", "\u6211\u53ea\u662f\u968f\u4fbf\u770b\u770b\u2026\u2026", "\u6ca1\u4e8b\u5c31\u4e00\u8fb9\u53bb\uff01\u771f\u65e0\u8da3\u3002"
                        });
                        dialogue.speakers = (new byte[] {
                            3, 0, 0, 3
                        });
                        break;
                    }
                    // Kind 4 selects the fourth table in getReactionType. The choice line repeats
                    // the labels of the option 0 branch for gameFlow 4 or later.
                    int reaction = getReactionType(canvas.selectedItem, 4);
                    if(reaction == 0)
                        giftReply = "\u54df\uff01\u8c22\u4e86\uff01";
                    else
                    if(reaction == 1)
                        giftReply = "\u545c\u54c7\uff01\u8fd9\u4e2a\u597d\u8d35\u7684\uff01\u2026\u2026\u8c22\u55bd\uff01";
                    else
                    if(reaction == 2)
                        giftReply = "\u4f60\uff0c\u4f60\u5f88\u6e05\u695a\u6211\u7684\u559c\u597d\u561b\u2026\u2026";
                    else
                    if(reaction == -1)
                        giftReply = "\u4f60\u771f\u7684\u89c9\u5f97\u6211\u9700\u8981\u8fd9\u4e2a\u5417\uff1f";
                    dialogue.lines = (new String[] {
                        "\u963f\u5f3a\u6765\u5566\u3002", firstOption + "_\u9001\u793c", "\u8fd9\u4e2a\uff0c\u9001\u7ed9\u4f60\u7684\uff01", giftReply
                    });
                    dialogue.speakers = (new byte[] {
                        3, 0, 0, 3
                    });
                }
                break;
            }
        // lineCount is filled in once, after the switch, so each branch only sets lines and
        // speakers. A branch that builds no lines leaves it at 0, so the visit ends at once.
        if(dialogue.lines != null)
            dialogue.lineCount = dialogue.lines.length;
        else
            System.out.println("specialEvent = " + canvas.specialEvent + " gameflownum =" + canvas.gameFlow + " stageSelectednum =" + canvas.selectedOption + " randomnum = " + canvas.randomOutcome + " randomnum1 = " + canvas.randomEvent);
        // The object is returned on every path and is never null. When lines stayed null, the else
        // branch above prints the deciding state values to standard output. That output can be
        // used to trace which combination produced no script.
        return dialogue;
    }

    /**
     * Picks the closing text by gameFlow. Values 7, 8, 9 and 10 each give four lines, and any
     * other value returns null. That includes every stage up to 6, so a caller must not show the
     * ending before one of those four stages is set. canvas must already be assigned.
     */
    public String[] getEndingText()
    {
        String endingLines[] = null;
        switch(canvas.gameFlow)
        {
        case 7:
            endingLines = (new String[] {
                "\u963f\u5f3a\u548c\u5c0f\u7fe0\u7ed3\u4e86\u5a5a\u3002", "\u592b\u5987\u4e8c\u4eba\u540c\u5fc3\u534f\u529b\uff0c", "\u5e97\u5f00\u5f97\u8d8a\u6765\u8d8a\u5927\uff0c\u6210", "\u4e3a\u57ce\u4e2d\u6709\u540d\u7684\u5bcc\u8c6a\u3002"
            });
            break;

        case 8:
            endingLines = (new String[] {
                "\u963f\u5f3a\u548c\u9999\u5170\u6210\u4e3a\u4e86\u592b", "\u59bb\uff0c\u4e8c\u4eba\u5171\u540c\u7ecf\u8425\u7740", "\u5e97\u94fa\uff0c\u5728\u9547\u5b50\u91cc\u8fc7\u7740", "\u5e73\u9759\u5e78\u798f\u7684\u751f\u6d3b\u3002"
            });
            break;

        case 9:
            endingLines = (new String[] {
                "\u963f\u5f3a\u548c\u5982\u6708\u6210\u4e3a\u7737\u5c5e", "\u5728\u5982\u6708\u7684\u652f\u6301\u4e0b\uff0c\u963f", "\u5f3a\u52aa\u529b\u8bfb\u4e66\uff0c\u8003\u53d6\u4e86", "\u529f\u540d\uff0c\u529f\u6210\u540d\u5c31"
            });
            break;

        case 10:
            endingLines = (new String[] {
                "\u65e0\u53cc\u6210\u4e3a\u4e86\u963f\u5f3a\u7684\u59bb", "\u5b50\u3002\u4e8c\u4eba\u4e0d\u65ad\u63a2\u7d22\u7740", "\u6b66\u5b66\u7684\u7cbe\u8981\uff0c\u7ec8\u6210\u4e3a", "\u4e00\u5bf9\u513f\u795e\u4ed9\u4fa0\u4fa3"
            });
            break;
        }
        return endingLines;
    }

    // Reaction of the given girl (kind 1-4) to a gift item: 2 favourite, 1 pleased, 0 plain, -1 disliked
    public int getReactionType(int value, int kind)
    {
        // The item number is shifted by 4 before the tests, so item 0 is compared as 4 and item 11
        // as 15. For example, in kind 1, item 0 becomes 4 and gives 2, while item 2 becomes 6 and
        // gives 0.
        int reaction = 0;
        value += 4;
        // Within each kind the tests run in a fixed order: values giving 2, then -1, then 0, and
        // every other value falls to 1. A kind outside 1 to 4 matches no case and leaves the
        // result at 0.
        switch(kind)
        {
        case 1:
            if(value == 4 || value == 7 || value == 11)
                reaction = 2;
            else
            if(value == 5 || value == 8 || value == 9 || value == 11 || value == 12 || value == 13 || value == 15)
                reaction = -1;
            else
            if(value == 6)
                reaction = 0;
            else
                reaction = 1;
            break;

        // Worked values for kind 2, used at the school: item 1 becomes 5 and gives 2, item 6
        // becomes 10 and gives -1, item 0 becomes 4 and gives 0, and item 3 becomes 7 and gives 1.
        case 2:
            if(value == 5 || value == 9 || value == 13)
                reaction = 2;
            else
            if(value == 10 || value == 15)
                reaction = -1;
            else
            if(value == 4 || value == 6)
                reaction = 0;
            else
                reaction = 1;
            break;

        // Worked values for kind 3, used at the place with id -5: item 5 becomes 9 and gives 2,
        // item 3 becomes 7 and gives -1, item 1 becomes 5 and gives 0, and item 4 becomes 8 and
        // gives 1.
        case 3:
            if(value == 9 || value == 12)
                reaction = 2;
            else
            if(value == 7 || value == 14 || value == 15)
                reaction = -1;
            else
            if(value == 4 || value == 5 || value == 6)
                reaction = 0;
            else
                reaction = 1;
            break;

        // Worked values for kind 4, used at the place with id -12: item 2 becomes 6 and gives 2,
        // item 0 becomes 4 and gives -1, item 1 becomes 5 and gives 0, and item 3 becomes 7 and
        // gives 1.
        case 4:
            if(value == 6 || value == 14)
                reaction = 2;
            else
            if(value == 4 || value == 10 || value == 11 || value == 15)
                reaction = -1;
            else
            if(value == 5)
                reaction = 0;
            else
                reaction = 1;
            break;
        }
        // Only 2, 1, 0 or -1 can be returned. The gift branches in buildDialogue each handle all
        // four, so an item number outside the listed values, such as 100, still gets a reply and
        // yields 1 for any kind from 1 to 4.
        return reaction;
    }
}
