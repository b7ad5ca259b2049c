/*
 * Wallpaper service base in which each engine owns a GLSurfaceView that draws into the engine's
 * surface. The renderer creates an external texture and a SurfaceTexture over it on the GL thread.
 * For the wallpaper view it then posts restartPlayback to the main thread with the engine's
 * visibility. Each decoded frame sets a flag and requests a render, and onDrawFrame latches it,
 * clears to backgroundColor and draws the transformed quad. Placement changes go through
 * updateTransform, which copies a new matrix in under a lock.
 */
package com.gardelia.tools;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Live wallpaper base: each engine draws the video through a GLSurfaceView that renders into the
 * engine's own surface, with an external (OES) texture that the player decodes into.
 */
public abstract class GardeLia extends WallpaperService {

    /**
     * Engine whose glView field is set by the view's constructor, which lets onDestroy reach the
     * view.
     */
    public abstract class VideoEngine extends Engine {

        public WallpaperGLSurfaceView glView;

        /** Loads the current wallpaper into a new player and plays it if asked. */
        public abstract void restartPlayback(boolean play);

        @Override
        public void onDestroy() {
            super.onDestroy();
            // glView stays null until a WallpaperGLSurfaceView is constructed for this engine.
            if (glView != null) {
                glView.onDestroy();
            }
        }

        /** A GLSurfaceView that draws into the wallpaper engine's surface. */
        public class WallpaperGLSurfaceView extends GLSurfaceView {
            public final Marker marker;
            public final VideoRenderer renderer;

            public WallpaperGLSurfaceView(WallpaperService service, Marker marker) {
                super(service);
                this.marker = marker;
                // Registers itself on the outer engine before any GL work, so engine teardown can
                // find it.
                glView = this;
                // The renderer keeps this view to request renders and, on surface creation, to
                // call surfaceTextureReady.
                renderer = new VideoRenderer(this);
                // GLSurfaceView needs the client version set before setRenderer, which starts the
                // GL thread.
                setEGLContextClientVersion(2);
                // The player keeps decoding into the same texture, so the context must outlive pauses.
                setPreserveEGLContextOnPause(true);
                setRenderer(renderer);
                // Set after setRenderer, which setRenderMode requires. From then on a frame is
                // drawn only when requestRender is called.
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            }

            /**
             * GLSurfaceView takes its surface from getHolder, so returning the engine's holder
             * makes it render into the wallpaper surface.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /** Called on the GL thread once a new texture exists: the first load of the wallpaper. */
            public void surfaceTextureReady() {
                // This runs on the GL thread, so the restart is posted to the main looper.
                // Visibility is read when the post runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        restartPlayback(isVisible());
                    }
                });
            }

            public void onDestroy() {
                // GLSurfaceView's detach handling stops its render thread. The view is never
                // attached to a window, so this call stands in for that detach.
                super.onDetachedFromWindow();
            }
        }
    }

    /**
     * Draws the decoded video texture on a quad: cover-fit scale (scaleX/scaleY), the user's
     * offset and zoom (offsetX/offsetY in view units of -1..1, scale), brightness and a background
     * colour around it.
     */
    public static class VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        private static final String VERTEX_SHADER =
                "uniform mat4 uMatrix;\n"
                        + "uniform mat4 uTexMatrix;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec4 aTexCoord;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = uMatrix * aPosition;\n"
                        + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                        + "}\n";
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "uniform float uBrightness;\n"
                        + "void main() {\n"
                        + "  vec4 color = texture2D(sTexture, vTexCoord);\n"
                        + "  gl_FragColor = vec4(color.rgb * uBrightness, color.a);\n"
                        + "}\n";

        public final GLSurfaceView view;
        /**
         * Replaced on each onSurfaceCreated on the GL thread. volatile lets other threads see the
         * current instance.
         */
        public volatile SurfaceTexture surfaceTexture;
        /**
         * scaleX, scaleY, offsetX, offsetY and scale reach the screen only through
         * updateTransform. brightness and backgroundColor are read on every draw.
         */
        public float scaleX = 1f;
        public float scaleY = 1f;
        public float brightness = 1f;
        public float offsetX = 0f;
        public float offsetY = 0f;
        public float scale = 1f;
        /**
         * ARGB; only the RGB channels are used, and the clear always uses alpha 1.
         */
        public int backgroundColor = 0xff000000;

        private final float[] matrix = new float[16];
        private final float[] texMatrix = new float[16];
        private FloatBuffer vertices;
        /**
         * Full 0..1 texture corners in the same order as the quad's vertices. texMatrix maps them
         * to the frame's actual region.
         */
        private final FloatBuffer texCoords = floats(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        private int program;
        private int textureId;
        private boolean frameAvailable;

        /**
         * Identity matrices let draws before the first frame or transform show the untransformed
         * quad.
         */
        VideoRenderer(GLSurfaceView view) {
            this.view = view;
            Matrix.setIdentityM(matrix, 0);
            Matrix.setIdentityM(texMatrix, 0);
            initQuad(1f);
        }

        /** A quad of half-size size around the centre. */
        public void initQuad(float size) {
            // Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
            // This does not request a render, so the new quad shows on the next draw.
            vertices = floats(new float[]{-size, -size, size, -size, -size, size, size, size});
        }

        /**
         * Requests a render so the new colour shows even while the video is paused.
         */
        public void setBackgroundColor(int color) {
            backgroundColor = color;
            view.requestRender();
        }

        /** Applies scaleX/scaleY, offsetX/offsetY and scale to the quad. */
        public void updateTransform() {
            // Built in a local array so the GL thread never uploads a half-written matrix.
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            // Translate then scale, so a vertex v lands at offset + scaleX·scale·v. With offsetX
            // 0.2, scaleX 1.5 and scale 2, the unit quad spans -2.8..3.2.
            Matrix.translateM(m, 0, offsetX, offsetY, 0f);
            Matrix.scaleM(m, 0, scaleX * scale, scaleY * scale, 1f);
            // Same lock that onDrawFrame holds while uploading the matrix.
            synchronized (matrix) {
                System.arraycopy(m, 0, matrix, 0, 16);
            }
            view.requestRender();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on every new EGL context, so program, texture and SurfaceTexture are all
            // rebuilt together.
            program = linkProgram();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // A new SurfaceTexture per context: the old one belongs to a texture that no longer
            // exists.
            SurfaceTexture texture = new SurfaceTexture(textureId);
            texture.setOnFrameAvailableListener(this);
            // Published only after the listener is set, so a reader never gets a texture without
            // frame callbacks.
            surfaceTexture = texture;
            // Only the wallpaper view starts playback from here; other views using this renderer
            // get no call.
            if (view instanceof GardeLia.VideoEngine.WallpaperGLSurfaceView) {
                ((GardeLia.VideoEngine.WallpaperGLSurfaceView) view).surfaceTextureReady();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Pairs with onFrameAvailable, which sets the flag from another thread under the same
            // lock.
            synchronized (this) {
                if (frameAvailable) {
                    // surfaceTexture is non-null here because the flag is set only by that
                    // texture's own callback.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                    frameAvailable = false;
                }
            }
            // Read once, so the three channels come from the same colour.
            int color = backgroundColor;
            GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(position);
            // Stride 0 means tightly packed x,y pairs.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            // Keeps updateTransform's copy from interleaving with this upload.
            synchronized (matrix) {
                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
            }
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBrightness"), brightness);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
            // Four vertices as a strip make the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture texture) {
            // Called on a thread other than the GL thread, so the flag is set under the lock that
            // onDrawFrame uses.
            synchronized (this) {
                frameAvailable = true;
            }
            // With RENDERMODE_WHEN_DIRTY this render request is what causes the new frame to be
            // drawn.
            view.requestRender();
        }

        /**
         * Compiles both shaders and links them into a program.
         */
        private static int linkProgram() {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            return program;
        }

        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        /**
         * GL vertex pointers need a direct buffer in native byte order.
         */
        private static FloatBuffer floats(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Rewinds to 0 so GL reads from the first value.
            buffer.put(values).position(0);
            return buffer;
        }
    }
}
