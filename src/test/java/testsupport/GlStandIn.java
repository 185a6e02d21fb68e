/*
 * Builds a GL20 as a dynamic proxy that picks its answer by method name. Each create call has its
 * own id counter, so ids start at 1 and grow within that one instance.
 */
package testsupport;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A GL20 for tests on the headless backend: nothing is drawn, shaders compile, programs link,
 * frame buffers are complete and every gen or create call hands out a fresh id. Other calls
 * return 0, false or an empty string.
 */
public final class GlStandIn {
    private GlStandIn() {
    }

    public static GL20 create() {
        AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    switch (name) {
                        case "glGetShaderiv":
                        case "glGetProgramiv":
                            // args[1] is the queried parameter; only compile and link status read
                            // as 1, and every other query, such as an info log length, reads as 0.
                            int pname = (Integer) args[1];
                            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                            ((IntBuffer) args[2]).put(((Buffer) args[2]).position(), ok ? 1 : 0);
                            return null;
                        case "glGetIntegerv":
                            // GL_MAX_TEXTURE_SIZE reads as 4096; every other integer query reads
                            // as 0.
                            int value = (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0;
                            ((IntBuffer) args[1]).put(((Buffer) args[1]).position(), value);
                            return null;
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                        case "glGenTexture":
                        case "glGenBuffer":
                        case "glGenFramebuffer":
                        case "glGenRenderbuffer":
                        case "glCreateShader":
                        case "glCreateProgram":
                            // The singular forms return the next id: 1 on the first call, 2 on the
                            // next.
                            return ids.incrementAndGet();
                        case "glGenTextures":
                        case "glGenBuffers":
                        case "glGenFramebuffers":
                        case "glGenRenderbuffers":
                            IntBuffer out = (IntBuffer) args[1];
                            // args[0] is the count; with 2 on a fresh instance, ids 1 and 2 go at
                            // the position and the one after it, and the position stays put.
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                out.put(out.position() + i, ids.incrementAndGet());
                            }
                            return null;
                        default:
                            // Int calls get 0, boolean calls false, String calls an empty string;
                            // void calls and calls with any other return type get null.
                            Class<?> type = method.getReturnType();
                            if (type == int.class) return 0;
                            if (type == boolean.class) return false;
                            if (type == String.class) return "";
                            return null;
                    }
                });
    }
}
