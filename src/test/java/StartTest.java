import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends Harness {
    @Test
    public void splashThenFullImageThenMainMenuUnderTheTitleBand() throws Exception {
        assertEquals(Arrays.asList("MMG_ImageCanvas -3", "MMG_ImageCanvas -2",
                "MMG_TextList " + MAIN_MENU), startScreens);
        assertEquals(Arrays.asList("Continue", "New Game", "Images", "Settings", "Instructions",
                "About"), Arrays.asList((Object[]) get(current(), "items")));
        assertEquals(false, ((boolean[]) get(current(), "itemEnabled"))[0]);
        assertEquals(0x6a1b9a, pixel(current(), 88, 5));
    }
}
