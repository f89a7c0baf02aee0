/*
 * Groups static wrappers over GLES20 and android.opengl.Visibility that fill in fixed arguments:
 * array offsets of 0, GL_TEXTURE_2D or GL_ARRAY_BUFFER targets, single buffer names and default
 * flags. The GL calls act on the GL context current on the calling thread, and several of them act
 * on whatever object is currently bound. A program is built in this order: createShader,
 * shaderSource, compileShader, then getCompileStatus. After that come createProgram, attachShader,
 * linkProgram, getLinkStatus and finally useProgram.
 */
package com.google.android.libraries.maps.kk;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Visibility;

import java.nio.Buffer;

public final class GlUtil {
    /**
     * A singleton instance exists even though every method is static.
     */
    public static final GlUtil INSTANCE = new GlUtil();

    private GlUtil() {}
    public static int getAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }
    /**
     * The sphere and plane arrays are read from index 0, and visible sphere indices are written
     * into visibles from index 0, up to maxVisibles of them.
     */
    public static int frustumCullSpheres(float[] spheresCoords, float[] frustumPlanesCoords, int sphereCount, int[] visibles, int maxVisibles) {
        return Visibility.frustumCullSpheres( spheresCoords, 0, frustumPlanesCoords, 0, sphereCount, visibles, 0, maxVisibles);
    }
    /**
     * The fourth argument goes in the last parameter position of Visibility.visibilityTest, and
     * every array is read from index 0.
     */
    public static int visibilityTest(float[] planes, float[] spheres, char[] flags, int planesOffset) {
        return Visibility.visibilityTest(planes, 0, spheres, 0, flags, 0, planesOffset);
    }
    public static void activateTexture0() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
    public static void bindTexture(int texture) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    }
    /**
     * This changes the texture bound to GL_TEXTURE_2D, so bindTexture must come first.
     */
    public static void setTexParameterf(int pname, float param) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, pname, param);
    }
    public static void attachShader(int shader1, int shader2) { GLES20.glAttachShader(shader1, shader2); }
    public static void setVertexAttribPointer(int index, int size, int type) {
        // The data is not normalized, uses stride 0 and starts at byte offset 0 of the buffer
        // bound to GL_ARRAY_BUFFER, so bindBuffer must come first.
        GLES20.glVertexAttribPointer(index, size, type, false, 0, 0);
    }
    /**
     * The size is in bytes, and the data replaces the contents of the buffer currently bound to
     * GL_ARRAY_BUFFER.
     */
    public static void uploadBufferData(int size, Buffer data) {
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, data, GLES20.GL_STATIC_DRAW);
    }
    /**
     * Uploads one 4x4 matrix, not transposed, taken from the first 16 floats of the array.
     */
    public static void uniformMatrix4(int location, float[] value) {
        GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
    }
    public static void deleteTextures(int n, int[] textures) {
        GLES20.glDeleteTextures(n, textures, 0);
    }
    public static void recycleBitmap(Bitmap bitmap) {
        com.google.android.libraries.maps.jx.zzh.zza(bitmap);
    }
    /**
     * Coordinates are read from index 0. The second argument is passed as the number of position
     * values and the last as the index where the sphere is written.
     */
    public static void computeBoundingSphere(float[] coords, int offset, float[] result, int stride) {
        Visibility.computeBoundingSphere(coords, 0, offset, result, stride);
    }
    /**
     * Only the name at index 0 of the array is deleted, which matches genBuffers.
     */
    public static void deleteBuffers(int[] buffer) { GLES20.glDeleteBuffers(1, buffer, 0); }
    public static int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
    /**
     * This has an effect only after enableBlend.
     */
    public static void setBlendFuncAlpha() {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
    public static void compileShader(int shader) {
        GLES20.glCompileShader(shader);
    }
    public static void uniform1f(int location, float value) { GLES20.glUniform1f(location, value); }
    public static void bindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer); }
    public static void genTextures(int n, int[] textures) { GLES20.glGenTextures(n, textures, 0); }
    public static void genBuffers(int[] buffer) { GLES20.glGenBuffers(1, buffer, 0); }
    public static int createShader(int shaderType) { return  GLES20.glCreateShader(shaderType); }
    public static void clearColorBuffer() { GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); }
    /**
     * Draws triangles, with indices read from offset 0 of the bound element array buffer.
     */
    public static void drawElements(int count, int type) { GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, type, 0);}
    public static void shaderSource(int shader, String source) { GLES20.glShaderSource(shader, source); }
    public static void getLinkStatus(int program, int[] status) {
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
    }
    public static void getMaxTextureSize(int[] buff) {
        GLES20.glGetIntegerv(3379, buff, 0);
    }
    public static int createProgram() { return GLES20.glCreateProgram(); }
    public static void disable(int cap) {
        GLES20.glDisable(cap);
    }
    public static void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }
    /**
     * After a successful compile, status[0] holds GL_TRUE; getShaderInfoLog gives the reason when
     * it does not.
     */
    public static void getCompileStatus(int shader, int[] status) {
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
    }
    public static void disableDepthMask() {
        GLES20.glDepthMask(false);
    }
    public static void enableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }
    public static String getProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }
    public static void enableBlend() {
        GLES20.glEnable(GLES20.GL_BLEND);
    }
    /**
     * Returns and clears one error flag, and gives GL_NO_ERROR when none is set.
     */
    public static int getError() {
        return GLES20.glGetError();
    }
    public static String getShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }
    public static void linkProgram(int program) {
        GLES20.glLinkProgram(program);
    }
    /**
     * Points the sampler at texture unit 0, the unit chosen by activateTexture0.
     */
    public static void setSamplerToZero (int location) {
        GLES20.glUniform1i(location, 0);
    }
    public static void useProgram(int program) {
        GLES20.glUseProgram(program);
    }
}
