/*
 * Loads a Wavefront OBJ mesh from a resource or stream into a flat list of triangles and sends
 * them to a VertexConsumer with their texture coordinates kept as given or rescaled to 0..1.
 * Parsing reads positions, texture coordinates and faces, fan-triangulates each face, then
 * averages face normals per position index into three parallel arrays. load then scans all
 * triangle UVs and switches on a rescale, used by normalizeU and normalizeV, when they don't span
 * 0..1. Of the two drawing paths, one shifts all UVs by a wrapped offset and the other squeezes V
 * into one band of a vertically stacked frame strip. Both paths share put and the two static
 * switches, which are read on each call.
 */
package com.melvelio.slidersmod.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;

/**
 * The constructor is private, so instances come only from load or fromStream, and after parsing
 * the triangle list and normal arrays are only read.
 */
public final class ObjMeshRawUV {

    // Draw both windings so faces show regardless of culling.
    public static boolean DRAW_BOTH_WINDINGS = true;

    // If true: every vertex gets the normal (0,0,1) instead of its averaged vertex normal.
    public static boolean FORCE_FLAT_VIEW_NORMAL = true;

    /* ---------- data structs ---------- */

    public static final class V {
        /**
         * A position from one 'v' line; an index outside the list gets a fresh zero vertex
         * instead.
         */
        public final float x, y, z;
        public V(float x, float y, float z) {
            this.x = x; this.y = y; this.z = z;
        }
    }

    /**
     * The texture coordinate as stored after parsing, so v is already 1 minus the file's value.
     */
    public static final class T {
        public final float u, v;
        public T(float u, float v) { this.u = u; this.v = v; }
    }

    public static final class Tri {
        public final V p0, p1, p2;
        public final T t0, t1, t2;

        // Vertex indices in full OBJ space (1-based in file -> 0-based here)
        public final int pi0, pi1, pi2;

        public Tri(V p0, V p1, V p2, T t0, T t1, T t2, int pi0, int pi1, int pi2) {
            this.p0 = p0; this.p1 = p1; this.p2 = p2;
            this.t0 = t0; this.t1 = t1; this.t2 = t2;
            // An index that resolved below zero is clamped to 0 so it can still address the normal
            // arrays; its position is already a zero vertex in that case.
            this.pi0 = Math.max(pi0, 0);
            this.pi1 = Math.max(pi1, 0);
            this.pi2 = Math.max(pi2, 0);
        }
    }

    /**
     * Filled only while parsing, and every draw walks it in insertion order.
     */
    private final List<Tri> tris = new ArrayList<>();

    // Each position vertex has ONE normal.
    // We compute that normal by averaging FACE normals of all triangles touching that vertex.
    private int maxVi = -1;
    /**
     * These arrays stay null when no face was read, which is when maxVi is still -1.
     */
    private float[] nxByVi; // size maxVi+1
    private float[] nyByVi;
    private float[] nzByVi;

    private ObjMeshRawUV() {}

    /* ---------- load ---------- */

    private static final float UV_SHIFT = 1.0e-6f;

    // UV bounds (normalized to 0..1 if the OBJ's UVs don't span exactly 0..1)
    private float minU = 0.0f, maxU = 1.0f;
    private float minV = 0.0f, maxV = 1.0f;
    /**
     * The reciprocals of the spans, floored at 1e-6 so a flat span doesn't divide by zero; for
     * example, U from 0.25 to 0.75 gives invRangeU 2.
     */
    private float invRangeU = 1.0f, invRangeV = 1.0f;
    /**
     * Only load calls computeUvBounds, so a mesh built by fromStream alone keeps this false and
     * draws raw UVs.
     */
    private boolean normalizeUV = false;

    /**
     * Throws IOException when the lookup returns an empty Optional; the stream is closed by the
     * try block before the parsed mesh is returned with its UV bounds set.
     */
    public static ObjMeshRawUV load(ResourceLocation loc) throws IOException {
        Minecraft mc = Minecraft.m_91087_();
        Optional<Resource> res = mc.m_91098_().m_213713_(loc);
        if (res.isEmpty()) throw new IOException("Missing resource: " + loc);

        try (InputStream in = res.get().m_215507_()) {
            ObjMeshRawUV mesh = fromStream(in);
            mesh.computeUvBounds(loc);
            return mesh;
        }
    }

    /**
     * Lines other than 'v ', 'vt ' and 'f ' (normals, groups, materials) are skipped, and closing
     * the reader also closes the given stream.
     */
    public static ObjMeshRawUV fromStream(InputStream in) throws IOException {
        var mesh = new ObjMeshRawUV();

        var vs = new ArrayList<V>();
        var vts = new ArrayList<T>();

        try (var br = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;

                if (line.startsWith("v ")) {
                    String[] s = line.split("\\s+");
                    // A missing coordinate throws ArrayIndexOutOfBoundsException and a bad number
                    // throws NumberFormatException, and either one ends the load.
                    vs.add(new V(parseF(s, 1), parseF(s, 2), parseF(s, 3)));
                } else if (line.startsWith("vt ")) {
                    String[] s = line.split("\\s+");
                    float u = parseF(s, 1);
                    float v = parseF(s, 2);
                    // For example, a file value of 0.25 is stored as 0.75.
                    vts.add(new T(u, 1.0f - v)); // flip V for Minecraft
                } else if (line.startsWith("f ")) {
                    // Supports: f v, f v/vt, f v//vn, f v/vt/vn
                    String[] tokens = line.substring(2).trim().split("\\s+");
                    // A face with fewer than three corners adds nothing.
                    if (tokens.length < 3) continue;

                    // fan triangulate
                    int[] idxA = parseIdx(tokens[0], vs.size(), vts.size());
                    // Each triangle fans from the first corner, so a quad a b c d gives (a,b,c)
                    // and (a,c,d), and n corners give n-2 triangles; indices resolve against
                    // counts read so far.
                    for (int i = 1; i + 1 < tokens.length; i++) {
                        int[] idxB = parseIdx(tokens[i], vs.size(), vts.size());
                        int[] idxC = parseIdx(tokens[i + 1], vs.size(), vts.size());

                        V p0 = pickV(vs, idxA[0]);
                        V p1 = pickV(vs, idxB[0]);
                        V p2 = pickV(vs, idxC[0]);

                        T t0 = pickVT(vts, idxA[1]);
                        T t1 = pickVT(vts, idxB[1]);
                        T t2 = pickVT(vts, idxC[1]);

                        mesh.tris.add(new Tri(p0, p1, p2, t0, t1, t2, idxA[0], idxB[0], idxC[0]));
                        // This uses the unclamped indices, and buildVertexNormals sizes its arrays
                        // from the result.
                        mesh.maxVi = Math.max(mesh.maxVi, Math.max(idxA[0], Math.max(idxB[0], idxC[0])));
                    }
                }
            }
        }

        // This must run after all faces are read, because each vertex normal sums every triangle
        // touching it.
        mesh.buildVertexNormals();
        return mesh;
    }

    private static float parseF(String[] s, int i) {
        return Float.parseFloat(s[i]);
    }

    private static int[] parseIdx(String token, int vCount, int vtCount) {
        String[] sp = token.split("/");
        // OBJ indices are 1-based: "5/3/2" gives {4, 2}, while "5//2" and "5" give {4, -1}.
        // Negative indices count back from the end of the list read so far: -1 is the last entry.
        // Non-numeric text throws NumberFormatException and aborts the load.
        int vi = resolveIdx(Integer.parseInt(sp[0]), vCount);
        int vti = -1;

        // OBJ can be: v/vt/vn or v//vn
        if (sp.length >= 2 && !sp[1].isEmpty()) {
            vti = resolveIdx(Integer.parseInt(sp[1]), vtCount);
        }
        return new int[]{vi, vti};
    }

    /**
     * A positive index becomes 0-based; 0 resolves to -1, which pickV and pickVT treat as missing.
     */
    private static int resolveIdx(int idx, int count) {
        return idx < 0 ? count + idx : idx - 1;
    }

    /**
     * A bad index gives a zero entry instead of throwing, so the face still yields a (possibly
     * degenerate) triangle.
     */
    private static V pickV(List<V> list, int idx) {
        return (idx >= 0 && idx < list.size()) ? list.get(idx) : new V(0, 0, 0);
    }

    private static T pickVT(List<T> list, int idx) {
        return (idx >= 0 && idx < list.size()) ? list.get(idx) : new T(0, 0);
    }

    // Build one normal per vertex index (average of adjacent face normals)
    private void buildVertexNormals() {
        // With no triangles there are no arrays to build.
        if (maxVi < 0) return;

        nxByVi = new float[maxVi + 1];
        nyByVi = new float[maxVi + 1];
        nzByVi = new float[maxVi + 1];

        // accumulate face normal per vertex
        for (Tri tr : tris) {
            // face normal
            float ax = tr.p1.x - tr.p0.x;
            float ay = tr.p1.y - tr.p0.y;
            float az = tr.p1.z - tr.p0.z;

            float bx = tr.p2.x - tr.p0.x;
            float by = tr.p2.y - tr.p0.y;
            float bz = tr.p2.z - tr.p0.z;

            // This is the unnormalized cross product of two edges, so its length is twice the
            // triangle's area and larger triangles weigh more in each vertex sum; its direction
            // follows the winding p0, p1, p2.
            float nx = ay * bz - az * by;
            float ny = az * bx - ax * bz;
            float nz = ax * by - ay * bx;

            // add to each vertex (by model index)
            nxByVi[tr.pi0] += nx; nyByVi[tr.pi0] += ny; nzByVi[tr.pi0] += nz;
            nxByVi[tr.pi1] += nx; nyByVi[tr.pi1] += ny; nzByVi[tr.pi1] += nz;
            nxByVi[tr.pi2] += nx; nyByVi[tr.pi2] += ny; nzByVi[tr.pi2] += nz;
        }

        // normalize each vertex normal
        for (int i = 0; i <= maxVi; i++) {
            float nx = nxByVi[i], ny = nyByVi[i], nz = nzByVi[i];
            float len = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);

            // A position used by no triangle, or whose sums cancel out, gets (0,0,1).
            if (len > 1.0e-6f) {
                nxByVi[i] = nx / len;
                nyByVi[i] = ny / len;
                nzByVi[i] = nz / len;
            } else {
                // fallback if something is degenerate
                nxByVi[i] = 0.0f; nyByVi[i] = 0.0f; nzByVi[i] = 1.0f;
            }
        }
    }

    /**
     * Scans the three UVs of every triangle, including the zero UVs put in for missing indices.
     */
    private void computeUvBounds(ResourceLocation loc) {
        float minUFound = Float.POSITIVE_INFINITY;
        float maxUFound = Float.NEGATIVE_INFINITY;
        float minVFound = Float.POSITIVE_INFINITY;
        float maxVFound = Float.NEGATIVE_INFINITY;

        for (Tri tr : tris) {
            minUFound = Math.min(minUFound, Math.min(tr.t0.u, Math.min(tr.t1.u, tr.t2.u)));
            maxUFound = Math.max(maxUFound, Math.max(tr.t0.u, Math.max(tr.t1.u, tr.t2.u)));
            minVFound = Math.min(minVFound, Math.min(tr.t0.v, Math.min(tr.t1.v, tr.t2.v)));
            maxVFound = Math.max(maxVFound, Math.max(tr.t0.v, Math.max(tr.t1.v, tr.t2.v)));
        }

        minU = minUFound;
        maxU = maxUFound;
        minV = minVFound;
        maxV = maxVFound;

        float rangeU = Math.max(maxU - minU, 1.0e-6f);
        float rangeV = Math.max(maxV - minV, 1.0e-6f);
        invRangeU = 1.0f / rangeU;
        invRangeV = 1.0f / rangeV;
        // Rescaling turns on when any bound lies more than 0.001 from 0 or 1; for example, U from
        // 0.25 to 0.75 turns it on and maps 0.25 to 0 and 0.5 to 0.5.
        normalizeUV = (Math.abs(minU) > 1.0e-3f) || (Math.abs(minV) > 1.0e-3f)
            || (Math.abs(maxU - 1.0f) > 1.0e-3f) || (Math.abs(maxV - 1.0f) > 1.0e-3f);

    }

    /**
     * Maps u linearly so that minU becomes 0 and maxU becomes 1, or returns it unchanged when
     * rescaling is off.
     */
    private float normalizeU(float u) {
        if (!normalizeUV) return u;
        return (u - minU) * invRangeU;
    }

    /**
     * Applies the same mapping on V, which runs after the flip done while parsing.
     */
    private float normalizeV(float v) {
        if (!normalizeUV) return v;
        return (v - minV) * invRangeV;
    }

    /* ---------- draw ---------- */

    public void draw(VertexConsumer vc, Matrix4f pose, int light) {
        // Draws with a white colour and no UV offset.
        drawTinted(vc, pose, light, 0.0f, 0.0f, 255, 255, 255);
    }

    public void draw(VertexConsumer vc, Matrix4f pose, int light, float du, float dv) {
        drawTinted(vc, pose, light, du, dv, 255, 255, 255);
    }

    public void drawTinted(VertexConsumer vc, Matrix4f pose, int light, float du, float dv, int red, int green, int blue) {
        // wrap shifts so UVs stay in [0..1]
        if (du != 0.0f) du = du - (float)Math.floor(du);
        if (dv != 0.0f) dv = dv - (float)Math.floor(dv);

        // UV_SHIFT is added once here and so reaches every emitted vertex.
        du += UV_SHIFT;
        dv += UV_SHIFT;

        for (Tri tr : tris) {

            float u0 = normalizeU(tr.t0.u) + du, v0 = normalizeV(tr.t0.v) + dv;
            float u1 = normalizeU(tr.t1.u) + du, v1 = normalizeV(tr.t1.v) + dv;
            float u2 = normalizeU(tr.t2.u) + du, v2 = normalizeV(tr.t2.v) + dv;

            float n0x, n0y, n0z, n1x, n1y, n1z, n2x, n2y, n2z;

            // The flag is read per triangle, so changing it takes effect on the next draw.
            if (FORCE_FLAT_VIEW_NORMAL) {
                n0x = 0f; n0y = 0f; n0z = 1f;
                n1x = 0f; n1y = 0f; n1z = 1f;
                n2x = 0f; n2y = 0f; n2z = 1f;
            } else {
                // Use the ONE shared normal per position vertex
                n0x = nxByVi[tr.pi0]; n0y = nyByVi[tr.pi0]; n0z = nzByVi[tr.pi0];
                n1x = nxByVi[tr.pi1]; n1y = nyByVi[tr.pi1]; n1z = nzByVi[tr.pi1];
                n2x = nxByVi[tr.pi2]; n2y = nyByVi[tr.pi2]; n2z = nzByVi[tr.pi2];
            }

            // Normal triangle
            put(vc, pose, tr.p0, u0, v0, light, n0x, n0y, n0z, red, green, blue);
            put(vc, pose, tr.p1, u1, v1, light, n1x, n1y, n1z, red, green, blue);
            put(vc, pose, tr.p2, u2, v2, light, n2x, n2y, n2z, red, green, blue);

            // The same three vertices go out again as p2, p1, p0, with their UVs and normals
            // unchanged.
            if (DRAW_BOTH_WINDINGS) {
                // Reverse triangle (same normals)
                put(vc, pose, tr.p2, u2, v2, light, n2x, n2y, n2z, red, green, blue);
                put(vc, pose, tr.p1, u1, v1, light, n1x, n1y, n1z, red, green, blue);
                put(vc, pose, tr.p0, u0, v0, light, n0x, n0y, n0z, red, green, blue);
            }
        }
    }

    /**
     * Draws untinted; a frameCount of zero or less falls back to the whole texture with no offset.
     */
    public void drawVerticalFrame(VertexConsumer vc, Matrix4f pose, int light, int frameIndex, int frameCount) {
        drawVerticalFrameTinted(vc, pose, light, frameIndex, frameCount, 255, 255, 255);
    }

    public void drawVerticalFrameTinted(VertexConsumer vc, Matrix4f pose, int light, int frameIndex, int frameCount,
            int red, int green, int blue) {
        if (frameCount <= 0) {
            drawTinted(vc, pose, light, 0.0f, 0.0f, red, green, blue);
            return;
        }
        // floorMod wraps any index into 0..frameCount-1, so with 4 frames, 5 gives 1 and -1 gives
        // 3.
        int safeFrame = Math.floorMod(frameIndex, frameCount);
        float frameHeight = 1.0f / (float)frameCount;
        float offsetV = safeFrame * frameHeight + UV_SHIFT;

        for (Tri tr : tris) {
            float u0 = normalizeU(tr.t0.u) + UV_SHIFT;
            float u1 = normalizeU(tr.t1.u) + UV_SHIFT;
            float u2 = normalizeU(tr.t2.u) + UV_SHIFT;
            // With 4 frames and frame 1, a V of 0.5 becomes 0.5*0.25 + 0.25 = 0.375 plus UV_SHIFT,
            // while U gets only the shift.
            float v0 = normalizeV(tr.t0.v) * frameHeight + offsetV;
            float v1 = normalizeV(tr.t1.v) * frameHeight + offsetV;
            float v2 = normalizeV(tr.t2.v) * frameHeight + offsetV;

            float n0x, n0y, n0z, n1x, n1y, n1z, n2x, n2y, n2z;

            if (FORCE_FLAT_VIEW_NORMAL) {
                n0x = 0f; n0y = 0f; n0z = 1f;
                n1x = 0f; n1y = 0f; n1z = 1f;
                n2x = 0f; n2y = 0f; n2z = 1f;
            } else {
                n0x = nxByVi[tr.pi0]; n0y = nyByVi[tr.pi0]; n0z = nzByVi[tr.pi0];
                n1x = nxByVi[tr.pi1]; n1y = nyByVi[tr.pi1]; n1z = nzByVi[tr.pi1];
                n2x = nxByVi[tr.pi2]; n2y = nyByVi[tr.pi2]; n2z = nzByVi[tr.pi2];
            }

            put(vc, pose, tr.p0, u0, v0, light, n0x, n0y, n0z, red, green, blue);
            put(vc, pose, tr.p1, u1, v1, light, n1x, n1y, n1z, red, green, blue);
            put(vc, pose, tr.p2, u2, v2, light, n2x, n2y, n2z, red, green, blue);

            if (DRAW_BOTH_WINDINGS) {
                put(vc, pose, tr.p2, u2, v2, light, n2x, n2y, n2z, red, green, blue);
                put(vc, pose, tr.p1, u1, v1, light, n1x, n1y, n1z, red, green, blue);
                put(vc, pose, tr.p0, u0, v0, light, n0x, n0y, n0z, red, green, blue);
            }
        }
    }

    /**
     * Alpha is fixed at 255 and the overlay at one OverlayTexture constant, and the position is
     * sent together with the pose matrix.
     */
    private static void put(VertexConsumer vc, Matrix4f pose,
                            V p,
                            float u, float v,
                            int light,
                            float nx, float ny, float nz, int red, int green, int blue) {
        // Vertex element order:
        // color -> uv -> overlay -> uv2 -> normal -> endVertex
        vc.m_252986_(pose, p.x, p.y, p.z)
            .m_6122_(red, green, blue, 255)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_5601_(nx, ny, nz)
            .m_5752_();
    }

    /* ---------- helpers ---------- */

    public static float wrap01(float t) {
        // Subtracting the floor leaves t in [0,1) in exact math, and the checks below catch float
        // rounding: a tiny negative such as -1e-9 becomes exactly 1.0 here and is mapped to 0.
        t = t - (float)Math.floor((double)t);
        if (t < 0.0f) t += 1.0f;
        if (t >= 1.0f) t = 0.0f;
        return t;
    }

    /**
     * This is a triangle wave of period 2, so 1.5 gives 0.5, and -0.5 first becomes 1.5 and then
     * 0.5.
     */
    public static float wrap01Mirror(float t) {
        t = t - (float)Math.floor((double)(t / 2.0f)) * 2.0f; // period 2
        return (t <= 1.0f) ? t : (2.0f - t);                   // 0..1..0
    }

}
