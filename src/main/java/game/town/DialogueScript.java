package game.town;

/**
 * One visit's dialogue, built by TownEvents.buildDialogue: the lines, who speaks each one, and how
 * many there are.
 */
public class DialogueScript {

    String[] lines;
    byte[] speakers;
    int lineCount;
}
