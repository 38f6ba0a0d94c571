package pscs.icons;

/**
 * Anchor class for the icon images: Icons.class.getResource("save.png") finds the png files
 * placed beside it in package pscs.icons.
 */
public class Icons {

}
