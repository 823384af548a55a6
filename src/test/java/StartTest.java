import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsTheLanguageScreen() throws Exception {
        assertNotNull(Game.start());
        assertEquals(PinkBubbleCanvas.SCREEN_LANGUAGE, PinkBubbleCanvas.screenState);
    }
}
