/*
 * Starts the main frame in English and checks the tab titles, the version label and that a start
 * leaves the language config file as it was. Choosing Traditional Chinese must relabel the frame,
 * write the choice to that file and come back on the next start. The file's text is read first and
 * written back in finally, so the test leaves it unchanged.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startsWithTabsStatusBarAndLanguageMenu() throws Exception {
		Path config = Path.of("src/languageConfig.properties");
		String saved = Files.readString(config);
		try {
			FrmPSCS f = Gui.start();
			assertEquals("External Timed Program", Gui.get(() -> f.panTab.getTitleAt(0)));
			assertEquals("Data Log", Gui.get(() -> f.panTab.getTitleAt(1)));
			assertEquals("Setting", Gui.get(() -> f.panTab.getTitleAt(2)));
			assertEquals(" Ver: V0.0.1 ", Gui.get(() -> f.cpts.labStbVer.getText()));
			assertEquals(saved, Files.readString(config), "a start leaves the language choice as it was");

			Gui.run(() -> f.cmbLanguage.setSelectedItem("繁體中文"));
			assertEquals("外部程控", Gui.get(() -> f.panTab.getTitleAt(0)));
			assertEquals("步驟", Gui.get(() -> f.tableETP.getColumnName(0)));
			// The choice is stored with the language name written as Unicode escapes.
			assertTrue(Files.readString(config).contains("DefaultLanguage=\\u7E41\\u9AD4\\u4E2D\\u6587"));
			FrmPSCS next = Gui.start();
			assertEquals("繁體中文", Gui.get(() -> next.cmbLanguage.getSelectedItem()));
		} finally {
			Files.writeString(config, saved);
		}
	}

	@Test
	void secondMainShowsItsWindow() throws Exception {
		FrmMultiple.main(new String[0]);
		Gui.await(() -> java.util.Arrays.stream(java.awt.Frame.getFrames())
				.anyMatch(w -> w instanceof FrmMultiple && w.isShowing()), 10000);
	}
}
