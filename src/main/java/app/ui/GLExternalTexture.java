/*
 * Renders a video preview with GLES 2.0 on a GLSurfaceView's GL thread. onSurfaceCreated builds an
 * external texture, a shader program and a SurfaceTexture over that texture, then tells the
 * listener, which can pass surfaceTexture to a decoder. Each onFrameAvailable marks a frame and
 * requests a render. onDrawFrame clears to clearColor, latches the newest marked frame and draws
 * the quad with the placement and brightness fields. The volatile fields can be written from other
 * threads and are read again at every draw.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.gardelia.tools.VideoReadyListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer for the in-app previews: a player writes into surfaceTexture (an external
 * OES texture) and each frame is drawn on a quad, cover-fit by scaleX/scaleY, moved by
 * translateX/translateY (GL units, the screen spans -1..1), scaled by zoom and multiplied by
 * brightness, over the clear colour.
 */
public class GLExternalTexture implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    public interface GlSurfaceReadyListener {
        void onGlSurfaceReady();
    }

    private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;uniform mat4 uTex;"
            + "uniform vec4 uMove;varying vec2 vTex;void main(){"
            + "gl_Position=vec4(aPos.x*uMove.z+uMove.x,aPos.y*uMove.w+uMove.y,0.0,1.0);"
            + "vTex=(uTex*vec4(aTex,0.0,1.0)).xy;}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTex;uniform samplerExternalOES sTex;uniform float uLight;"
            + "void main(){vec4 c=texture2D(sTex,vTex);gl_FragColor=vec4(c.rgb*uLight,c.a);}";

    public final GlSurfaceReadyListener listener;
    public final GLSurfaceView surfaceView;
    public SurfaceTexture surfaceTexture;
    /**
     * Written from the UI or move thread and read in onDrawFrame on the GL thread; volatile makes
     * each draw see the latest values. They show up only on the next render.
     */
    public volatile float translateX = 0, translateY = 0, zoom = 1, brightness = 1, scaleX = 1, scaleY = 1;
    /** When set, frameReleaser hears about the next frame that is drawn, once. */
    public volatile boolean releasePending;
    public VideoReadyListener frameReleaser;
    /**
     * ARGB colour; onDrawFrame uses only the RGB bytes and always clears with alpha 1.
     */
    private volatile int clearColor = 0xff1a1a26;
    private volatile boolean frameAvailable;
    /**
     * Interleaved x, y, u, v per corner, 16 bytes per vertex, in triangle-strip order.
     */
    private FloatBuffer quad;
    private final float[] texMatrix = new float[16];
    private int program, texture;

    public GLExternalTexture(GlSurfaceReadyListener listener, GLSurfaceView surfaceView) {
        this.listener = listener;
        this.surfaceView = surfaceView;
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
        initGeometry(1);
    }

    /** Builds the quad spanning -size..size on both axes. */
    public void initGeometry(float size) {
        // Each corner is position then texture coordinate. With size 1 the quad fills the view,
        // and its texture corners are (0,0) bottom-left to (1,1) top-right.
        float[] v = {-size, -size, 0, 0, size, -size, 1, 0, -size, size, 0, 1, size, size, 1, 1};
        FloatBuffer buffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(v).position(0);
        quad = buffer;
    }

    public void setRenderModeWhenDirty() {
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * requestRender makes the new colour appear even while no new video frame arrives.
     */
    public void setClearColor(int color) {
        clearColor = color;
        surfaceView.requestRender();
    }

    /**
     * Runs on the GL thread whenever a new EGL surface and context are created, so texture,
     * program and SurfaceTexture are rebuilt each time.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        // The SurfaceTexture wraps the external texture, so frames written into it become what the
        // sampler reads after updateTexImage.
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
        // Called last, on the GL thread, so the listener already sees a non-null surfaceTexture.
        listener.onGlSurfaceReady();
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int c = clearColor;
        // Unpacks the RGB bytes. The default 0xff1a1a26 gives about 0.102, 0.102 and 0.149.
        GLES20.glClearColor((c >> 16 & 0xff) / 255f, (c >> 8 & 0xff) / 255f, (c & 0xff) / 255f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Before onSurfaceCreated there is nothing to sample, so only the clear colour is shown.
        if (surfaceTexture == null) return;
        // The flag is read once and cleared before updateTexImage. A frame that arrives during
        // this draw sets it again and requests a further render, so it is not lost.
        boolean newFrame = frameAvailable;
        if (newFrame) {
            frameAvailable = false;
            // Must run on the GL thread with this context current. It latches the newest frame,
            // and getTransformMatrix then gives that frame's texture-coordinate transform.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTex"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        // The shader computes x = aPos.x·(scaleX·zoom) + translateX. With scaleX 1.2, zoom 2 and
        // translateX 0.5, the unit quad spans -1.9..2.9 and is cropped by the view.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uMove"), translateX, translateY, scaleX * zoom, scaleY * zoom);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uLight"), brightness);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        FloatBuffer q = quad;
        // The same buffer feeds both attributes. Position 0 with a 16-byte stride reads x,y, and
        // position 2 reads u,v of each vertex.
        q.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, q);
        GLES20.glEnableVertexAttribArray(pos);
        q.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, q);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The release callback fires only after a draw that used a freshly latched frame, never on
        // a redraw of the old one.
        if (newFrame && releasePending) {
            releasePending = false;
            if (frameReleaser != null) frameReleaser.onReady();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Can arrive on a thread other than the GL thread, so it only sets the volatile flag and
        // asks the GL thread to render.
        frameAvailable = true;
        surfaceView.requestRender();
    }
}
