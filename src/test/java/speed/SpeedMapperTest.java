/*
 * Checks SpeedMapper.Impl on a 10000-step slider: two linear halves, 0.25 to 1 over 0 to 5000 and
 * 1 to 3 over 5000 to 10000, so 2500 gives 0.625 and 7500 gives 2.0.
 */
package speed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeedMapperTest {

    private final SpeedMapper mapper = new SpeedMapper.Impl(0.25, 3.0, 1.0, 10000);

    @Test
    public void theSliderSpansMinToMaxWithTheDefaultAtItsMiddle() {
        assertEquals(0.25, mapper.progressToSpeed(0), 1e-9);
        assertEquals(1.0, mapper.progressToSpeed(5000), 1e-9);
        assertEquals(3.0, mapper.progressToSpeed(10000), 1e-9);
        assertEquals(0.625, mapper.progressToSpeed(2500), 1e-9);
        assertEquals(2.0, mapper.progressToSpeed(7500), 1e-9);
    }

    @Test
    public void speedsMapBackOntoTheSameProgressAndOutOfRangeSpeedsClamp() {
        for (int progress : new int[]{0, 1234, 5000, 6789, 10000})
            assertEquals(progress, mapper.speedToProgress(mapper.progressToSpeed(progress)));
        // 0.91 lies 0.66 of the 0.75 span above 0.25, so 0.88 × 5000 = 4400.
        assertEquals(4400, mapper.speedToProgress(0.91));
        // 1.2 lies 0.2 of the 2.0 upper span above 1, so 5000 + 0.1 × 5000 = 5500.
        assertEquals(5500, mapper.speedToProgress(1.2));
        // Speeds below 0.25 or above 3 clamp to the slider's ends.
        assertEquals(0, mapper.speedToProgress(0.1));
        assertEquals(10000, mapper.speedToProgress(5.0));
    }
}
