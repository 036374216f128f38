// Stand-in for the device's OpenGL ES renderer: a GL10 that draws nothing. glGenTextures hands out
// texture names; every other call is taken and does nothing.
package stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLStub {
    public static GL10 create() {
        int[] next = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    names[(int) args[2] + i] = next[0]++;
                }
            }
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });
    }
}
