/*
 * Tests that CameraController moves the camera onto a followed body and keeps the view inside its
 * bounds.
 */
package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;

import testsupport.Headless;

public class CameraControllerTest {

    @Test
    public void followsABodyAndStaysInsideItsBounds() {
        Headless.start();
        OrthographicCamera camera = new OrthographicCamera(800, 480);
        camera.position.set(400, 240, 0);
        CameraController controller = new CameraController(camera);
        controller.setBounds(new Rectangle(0, 0, 2000, 1000));
        GameActor body = new GameActor();
        body.setPosition(1000, 500);
        controller.follow(body);
        // 120 updates of 0.016 s give the camera about 1.9 s to close in.
        for (int i = 0; i < 120; i++) controller.update(0.016f);
        // It stops within the follow radius (5) of the body.
        assertEquals(1000, camera.position.x, 6f);
        assertEquals(500, camera.position.y, 6f);

        body.setPosition(1990, 990);
        for (int i = 0; i < 120; i++) controller.update(0.016f);
        // The body is near the corner, so the centre is clamped by half the 800 by 480 view: 2000
        // - 400 = 1600 and 1000 - 240 = 760.
        assertEquals(2000 - 400, camera.position.x, 0.01f);
        assertEquals(1000 - 240, camera.position.y, 0.01f);
        assertTrue(controller.isInView(body, 0, 0));
    }
}
