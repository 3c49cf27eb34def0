/**
 * Holds the game's fixed English text as public static final arrays that other code reads by
 * position: level titles, help topics paired with their body text, and menu and screen labels.
 * Nothing here is computed. Callers depend on each entry's index, as the trailing comments mark,
 * so inserting or removing an entry in the middle shifts every later index. Being final only fixes
 * the array references, so any caller could still overwrite an element.
 */
public class GameStrings {

    /**
     * Fifty titles, indexed 0 to 49 as the comments show, so a valid level index runs from 0 to
     * levelNames.length - 1. The comma after the last entry is legal Java and adds no element.
     */
    public static final String[] levelNames = {
            "Rocky Division", //0
            "Rocky RollerCurse", //1
            "Palm Tree Tribe", //2
            "Isle of the Primate", //3
            "Flora and Fauna", //4
            "Just Deserts", //5
            "Heady Goodness", //6
            "Double-Back Island", //7
            "Dual Step Strife", //8
            "Hungry Jungle ", //9
            "Wooded Rollerdisco", //10
            "Fertile Eyot", //11
            "Big Decision", //12
            "Pass the Buck", //13
            "A Step Too Far", //14
            "Lost Pyramid", //15
            "Edge of the Jungle", //16
            "Deadly Oasis", //17
            "Moats Art", //18
            "Overgrown", //19
            "Headless Dunce", //20
            "QuadraHead", //21
            "Balanced Bloatyness", //22
            "Evade and Survive", //23
            "Narrowhead Woods", //24
            "Blind-Alley River", //25
            "Marionette Temple", //26
            "BBQ Beach", //27
            "Rumbling Jungle", //28
            "Hot Pursuit", //29
            "Leaking Lava", //30
            "Preheated Forest", //31
            "Singed Eyebrows", //32
            "Mushroom Madness", //33
            "Side Burns", //34
            "Hot Foot It", //35
            "Broken Altar", //36
            "Holy Smokes", //37
            "Fire Gate", //38
            "Swift Lava", //39
            "Deadly Trickle", //40
            "Burning Thighs", //41
            "Tower Power", //42
            "Herbal Remedy", //43
            "Teotihuacan Daze", //44
            "Zombee Sandwich", //45
            "Stay Ahead", //46
            "Four Cheeses", //47
            "Magic Garden", //48
            "Re-Capitated", //49
    };

    /**
     * Each of the 11 rows is a pair, with the topic title at [0] and its body text at [1]. Longer
     * bodies are joined from constant pieces with +, so each row is still one compile-time string;
     * the space ending each piece keeps the words apart when they are joined. Several bodies name
     * the keypad keys 2, 4, 6, 8 and 5, so changing the controls means changing this text as well.
     */
    public static final String[][] helpEntries = {
            {"Rollercurse", "The Rollerskates Curse forces you to move until you hit something."},
            {"TwoStep Curse", "The Two-Step curse forces you to move two squares at a time."},
            {"Holy Ground", "The holy ground clears your curses and protects you from monsters."},
            {"Bighead", "The Bighead Curse prevents you from accessing tight spaces " +
                    "and from firing your head. " +
                    "It also makes you look silly."},
            {"Map Screen", "This is where you navigate through the game. " +
                    "Each circle is a level that you must complete before moving on. " +
                    "Filled circles are completed levels. " +
                    "Use 2, 4, 6, and 8 to navigate, and 5 to play a level"},
            {"How to Play", "Use 2, 4, 6 and 8 to move. " +
                    "Use 5 to swap the head from one body to the other. " +
                    "Collect all of the totems - which blink - to complete the level. " +
                    "The amount you have collected and the total number are shown in the top right of the screen."},
            {"Monkeys", "Careful of the mischievous monkeys! If they get too close they will steal your head and run off with it. " +
                    "Giving chase without a head is tricky!"},
            {"Zombees", "Stay away from zombees. " +
                    "Just one touch can turn you to dust. " +
                    "Luckily they only move when you do and are easily tricked."},
            {"Shrunken Heads", "The shrunken heads are lost souls in search of a body and hopping mad. " +
                    "They can't harm you if you have a head, but look out for your unattended body - " +
                    "your explorer will look alarmed if one is too near it."},
            {"Hungry Plants", "You must nip past the hungry plants while they're snapping the other way."},
            {"Volcano", "Beware the deadly lava flow which spills from these active craters. One touch and you're toast."}
    };

    /**
     * Forty-seven labels, indexed 0 to 46. Some settings are laid out as a heading followed by its
     * on and off wording, such as 4 to 6 for sound, 7 to 9 for tooltips and 10 to 12 for
     * vibration, so code may pick a label by offset from the heading. Entries 36 to 39 read in
     * order as one four-line message about lacking memory to save progress.
     */
    public static final String[] menuLabels = {
            "Session", //0
            "KeepAhead", //1
            "Choose a Session", //2
            "Play", //3
            "Sound", //4
            "Sound On", //5
            "Sound Off", //6
            "ToolTips", //7
            "ToolTips On", //8
            "ToolTips Off", //9
            "Vibrator", //10
            "Vibrate On", //11
            "Vibrate Off", //12
            "Options", //13
            "Sure?", //14
            "Yes", //15
            "No", //16
            "Exit", //17
            "Continue", //18
            "Exit to..", //19
            "World Map", //20
            "Title", //21
            "Phone", //22
            "Exit and Save?", //23
            "Best Time", //24
            "Secs", //25
            "Keep Trying!", //26
            "You Have Best Time", //27
            "Press 5 to Play Level", //28
            "Menu", //29
            "More Info?", //30
            "Off", //31
            "% Complete", //32
            "Lives Lost", //33
            "Insect Bites", //34
            "Levels", //35
            "Not enough memory", //36
            "To save progress.", //37
            "Erase applications", //38
            "to enable save.", //39
            "Presents", //40
            "(c) 2002 Example Studio Ltd.", //41
            "www.studio.example", //42
            "Select", //43
            "Done", //44
            "Ok", //45
            "All rights reserved" //46
    };

}
