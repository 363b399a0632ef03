/*
 * Stand-in for the phone's GPU under Robolectric: answers the GL queries as a plain OpenGL ES 2.0
 * device would (no extensions, the spec's minimum limits), so that Rajawali can make materials and
 * textures. Nothing is drawn.
 */
package headset;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpu extends ShadowGLES20 {

	@Implementation
	protected static String glGetString(int name) {
		switch (name) {
		case GLES20.GL_VERSION:
			return "OpenGL ES 2.0";
		case GLES20.GL_SHADING_LANGUAGE_VERSION:
			return "OpenGL ES GLSL ES 1.00";
		case GLES20.GL_EXTENSIONS:
			return "";
		default:
			return "headset";
		}
	}

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		switch (pname) {
		case GLES20.GL_MAX_VERTEX_ATTRIBS:
		case GLES20.GL_MAX_VARYING_VECTORS:
		case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
		case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS:
			params[offset] = 8;
			break;
		case GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS:
			params[offset] = 128;
			break;
		case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS:
		case GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE:
			params[offset] = 16;
			break;
		case GLES20.GL_MAX_TEXTURE_SIZE:
			params[offset] = 64;
			break;
		case GLES20.GL_MAX_RENDERBUFFER_SIZE:
		case GLES20.GL_ALIASED_LINE_WIDTH_RANGE:
		case GLES20.GL_ALIASED_POINT_SIZE_RANGE:
			params[offset] = 1;
			break;
		case GLES20.GL_MAX_VIEWPORT_DIMS:
			params[offset] = 4096;
			break;
		default:
			params[offset] = 0;
		}
	}
}
