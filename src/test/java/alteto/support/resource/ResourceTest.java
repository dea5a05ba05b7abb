/*
 * Checks the id registry in Resource through RewardedVideoResource: each instance is found under
 * the id it was built with, and destroying one removes only its own entry.
 */
package alteto.support.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import alteto.support.rewardedvideo.RewardedVideoResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    @Test
    public void eachResourceIsKeptUnderItsIdUntilDestroyed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedVideoResource first = new RewardedVideoResource(80, activity);
        RewardedVideoResource second = new RewardedVideoResource(81, activity);

        assertSame(first, Resource.sInstances.get(80));
        // Destroying id 80 must leave the entry for id 81 in place.
        first.destroy();

        assertFalse(Resource.sInstances.containsKey(80));
        assertSame(second, Resource.sInstances.get(81));
        second.destroy();
    }
}
