/*
 * Loads a Wavefront OBJ mesh from a client resource or stream and draws it as textured triangles
 * into a VertexConsumer. Parsing fans each face into triangles, then a fixed chain of passes runs:
 * sizing per-vt offset arrays, assigning whole-unit UV offsets across connected triangles,
 * collecting unique UV edges, building one continuous UV per vt, and averaging vertex normals.
 * Each pass reads state the previous one filled, so the order in fromStream matters. Drawing can
 * scroll UVs, tint, or select one frame of a vertically stacked texture strip; two public static
 * flags shared by every mesh control winding and normals.
 */
package com.melvelio.slidersmod.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;

public final class ObjMesh {
    /**
     * Mutable and static, so changing it affects every mesh from its next draw call; when true
     * each triangle is emitted a second time with reversed corner order.
     */
    public static boolean DRAW_BOTH_WINDINGS = true;     // draw both front and back faces
    /**
     * Used only by drawFrame, which adds it to every u and to the frame's v offset.
     */
    private static final float UV_SHIFT = 1e-6f;        // tiny nudge added to UVs
    /**
     * When true every emitted normal is (0,0,1) and the averaged per-vertex normals are never
     * read; it is also static and shared by all meshes.
     */
    public static boolean FORCE_FLAT_VIEW_NORMAL = true;
    /**
     * One OBJ position, shared by every triangle that references the same v entry.
     */
    public static final class V {
        public final float x,y,z;
        public V(float x,float y,float z){this.x=x;this.y=y;this.z=z;}
    }
    /**
     * One texture coordinate whose v has already been flipped to 1 - v at load.
     */
    public static final class T {
        public final float u,v;
        public T(float u,float v){this.u=u;this.v=v;}
    }
    /**
     * ti* are zero-based vt indices, or -1 when the corner has no UV; pi* are zero-based position
     * indices. When an index is out of range the object fields hold a zero placeholder while the
     * index is still stored.
     */
    public static final class Tri {
        public final V p0,p1,p2;
        public final T t0,t1,t2;
        public final int ti0,ti1,ti2;
        public final int pi0,pi1,pi2;
        public Tri(V p0,V p1,V p2,T t0,T t1,T t2,int ti0,int ti1,int ti2,int pi0,int pi1,int pi2) {
            this.p0=p0;this.p1=p1;this.p2=p2;this.t0=t0;this.t1=t1;this.t2=t2;
            this.ti0=ti0;this.ti1=ti1;this.ti2=ti2;
            this.pi0=pi0;this.pi1=pi1;this.pi2=pi2;
        }
    }
    private final List<Tri> tris = new ArrayList<>();
    /**
     * Stays -1 when no triangle corner has a vt, which makes the UV passes skip their work and
     * leaves haveCanonicalUV false.
     */
    private int maxVtIndex = -1;               // overall max vt index found
    /**
     * Indexed by vt; Integer.MIN_VALUE means no offset assigned yet, and offUor0 reads such an
     * entry as 0.
     */
    private int[]   offU = new int[0];         // per-vt integer offsets (unwrap)
    private int[]   offV = new int[0];
    /**
     * Each entry is {lo, hi} with lo <= hi, added once per unordered pair however many triangles
     * share that edge.
     */
    private final List<int[]> edgesUV = new ArrayList<>(); // unique UV edges
    /**
     * Filled by buildCanonicalUV and read by the draw methods instead of the per-corner T values
     * whenever haveCanonicalUV is true.
     */
    private float[] baseU, baseV;              // canonical continuous UVs per vt
    private boolean haveCanonicalUV = false;
    /**
     * Sizes the per-position normal arrays; it counts only positions referenced by faces, not
     * every v line.
     */
    private int maxVi = -1; // max vertex index seen
    /**
     * Indexed by position index and left null when the mesh has no triangles.
     */
    private float[] nxByVi, nyByVi, nzByVi;
    private ObjMesh(){}
    /**
     * Looks the location up through the client and throws IOException when it is absent; the
     * stream is closed after parsing whether or not fromStream throws.
     */
    public static ObjMesh load(ResourceLocation loc) throws IOException {
        Minecraft mc = Minecraft.m_91087_();
        Optional<Resource> res = mc.m_91098_().m_213713_(loc);
        if (res.isEmpty()) throw new IOException("Missing resource: " + loc);
        try (InputStream in = res.get().m_215507_()) {
            return fromStream(in);
        }
    }

    /**
     * Only v, vt and f lines are read; every other keyword falls through without effect. A
     * malformed number throws NumberFormatException, and relative indices resolve against the
     * lists as they stand at that face line.
     */
    public static ObjMesh fromStream(InputStream in) throws IOException {
        ObjMesh mesh = new ObjMesh();
        List<V>  vs  = new ArrayList<>();
        List<T>  vts = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("v ")) {
                    String[] s = line.split("\\s+");
                    // Only the first three coordinates are read, so an optional w is ignored and a
                    // short line throws ArrayIndexOutOfBoundsException.
                    vs.add(new V(parseF(s,1), parseF(s,2), parseF(s,3)));
                    continue;
                }
                if (line.startsWith("vt ")) {
                    String[] s = line.split("\\s+");
                    float u = parseF(s,1);
                    // For example a file value of 0.25 is stored as 0.75.
                    float v = 1.0f - parseF(s,2); // flip V once at load
                    vts.add(new T(u,v));
                    continue;
                }
                if (line.startsWith("f ")) {
                    // The polygon is fanned from its first corner: a face a b c d yields triangles
                    // (a,b,c) and (a,c,d).
                    String[] f = line.substring(2).trim().split("\\s+");
                    // Faces with fewer than three corners produce no triangles.
                    if (f.length < 3) continue;
                    int[] A = parseIdx(f[0]);
                    A[0] = resolveRel(A[0], vs.size()); A[1] = resolveRel(A[1], vts.size());
                    for (int i = 1; i + 1 < f.length; i++) {
                        int[] B = parseIdx(f[i]);
                        int[] C = parseIdx(f[i+1]);
                        B[0] = resolveRel(B[0], vs.size()); B[1] = resolveRel(B[1], vts.size());
                        C[0] = resolveRel(C[0], vs.size()); C[1] = resolveRel(C[1], vts.size());
                        // Position from A/B/C (vi), UV from A/B/C (vti)
                        V p0 = pickV(vs, A[0]); V p1 = pickV(vs, B[0]); V p2 = pickV(vs, C[0]);
                        int ti0 = A[1],  ti1 = B[1],  ti2 = C[1];
                        int pi0 = A[0],  pi1 = B[0],  pi2 = C[0];
                        T  t0  = pickVT(vts, ti0), t1  = pickVT(vts, ti1), t2  = pickVT(vts, ti2);
                        mesh.tris.add(new Tri(p0,p1,p2,  t0,t1,t2,  ti0,ti1,ti2,  pi0,pi1,pi2));
                        // Only the position index is tracked here; vt indices are scanned later by
                        // computeMaxVtIndex.
                        if (pi0 > mesh.maxVi) mesh.maxVi = pi0;
                        if (pi1 > mesh.maxVi) mesh.maxVi = pi1;
                        if (pi2 > mesh.maxVi) mesh.maxVi = pi2;
                    }
                }
            }
        }
        // computeMaxVtIndex must run first because it allocates the offset arrays phaseLockUV
        // writes, and buildUVEdges must precede buildCanonicalUV because unwrapChannel walks
        // edgesUV.
        mesh.computeMaxVtIndex();
        mesh.phaseLockUV();      // unwrap UVs across seams
        mesh.buildUVEdges();     // UV adjacency for cleanup pass
        mesh.buildCanonicalUV(); // freeze continuous UVs per vt
        mesh.buildVertexNormals();
        return mesh;
    }

    private static float parseF(String[] s, int i) {
        return Float.parseFloat(s[i]); // split already on whitespace
    }

    // Negative OBJ indices count back from the current list end (-1 is the last entry).
    private static int resolveRel(int idx, int size) {
        // parseIdx has already subtracted one, so OBJ -1 arrives as -2: with 5 entries it becomes
        // 5 - 2 + 1 = 4, the last one. A missing vt arrives as -1 and stays -1; positive indices
        // pass through.
        return idx < -1 ? size + idx + 1 : idx;
    }

    private static int[] parseIdx(String token) {
        // tolerant: v, v/vt, v//vn, v/vt/vn
        String[] sp = token.split("/");
        // Converts to zero-based, so an OBJ index of 3 becomes 2; the v//vn and plain v forms
        // leave vti at -1.
        int vi = Integer.parseInt(sp[0]) - 1;
        int vti = -1;
        if (sp.length >= 2 && !sp[1].isEmpty()) vti = Integer.parseInt(sp[1]) - 1;
        return new int[]{vi, vti};
    }

    private static V pickV(List<V> list, int idx) {
        // An index outside the list, including a reference to a vertex defined later in the file,
        // yields a fresh origin vertex instead of throwing.
        return (idx >= 0 && idx < list.size()) ? list.get(idx) : new V(0,0,0);
    }
    private static T pickVT(List<T> list, int idx) {
        return (idx >= 0 && idx < list.size()) ? list.get(idx) : new T(0,0);
    }

    /**
     * Allocates offU and offV just large enough for the highest vt any triangle uses and marks
     * every entry unset.
     */
    private void computeMaxVtIndex() {
        maxVtIndex = -1;
        for (Tri tr : tris) {
            if (tr.ti0 >= 0 && tr.ti0 > maxVtIndex) maxVtIndex = tr.ti0;
            if (tr.ti1 >= 0 && tr.ti1 > maxVtIndex) maxVtIndex = tr.ti1;
            if (tr.ti2 >= 0 && tr.ti2 > maxVtIndex) maxVtIndex = tr.ti2;
        }
        if (maxVtIndex >= 0) {
            offU = new int[maxVtIndex + 1];
            offV = new int[maxVtIndex + 1];
            Arrays.fill(offU, Integer.MIN_VALUE); // "unset" marker
            Arrays.fill(offV, Integer.MIN_VALUE);
        } else {
            offU = offV = new int[0];
        }
    }

    // Walk tris via shared UV indices and shared positions; propagate integer offsets to unset UV corners
    private void phaseLockUV() {
        // With no vt indices there are no offsets to assign.
        if (maxVtIndex < 0) return;

        // Guarantees at least one bucket so the list is valid even when maxVi is -1.
        int maxViLocal = Math.max(maxVi, 0);

        // Build adjacency:
        // 1) vt -> tri[] (for UV propagation)
        // 2) vi -> tri[] (to cross UV seams via positions)
        List<ArrayList<Integer>> byVt = new ArrayList<>(maxVtIndex + 1);
        for (int i = 0; i <= maxVtIndex; i++) byVt.add(new ArrayList<Integer>());

        List<ArrayList<Integer>> byVi = new ArrayList<>(maxViLocal + 1);
        for (int i = 0; i <= maxViLocal; i++) byVi.add(new ArrayList<Integer>());

        for (int t = 0; t < tris.size(); t++) {
            Tri tr = tris.get(t);

            if (tr.ti0 >= 0) byVt.get(tr.ti0).add(t);
            if (tr.ti1 >= 0) byVt.get(tr.ti1).add(t);
            if (tr.ti2 >= 0) byVt.get(tr.ti2).add(t);

            // Position indices are used directly, so these calls rely on every pi being at least 0
            // and at most maxVi.
            byVi.get(tr.pi0).add(t);
            byVi.get(tr.pi1).add(t);
            byVi.get(tr.pi2).add(t);
        }

        // Each triangle is enqueued at most once across all islands, which keeps the breadth-first
        // walk finite.
        boolean[] triSeen = new boolean[tris.size()];
        java.util.ArrayDeque<Integer> q = new java.util.ArrayDeque<Integer>();

        while (true) {
            // find a seed triangle for a new island
            int seed = -1;
            // The scan restarts from index 0 for each island, so islands are seeded in triangle
            // order.
            for (int i = 0; i < tris.size(); i++) {
                if (!triSeen[i]) { seed = i; break; }
            }
            if (seed < 0) break;

            Tri s = tris.get(seed);
            // The seed's unset corners get offset 0, so each island keeps the UVs of its first
            // triangle as its reference.
            if (s.ti0 >= 0 && offU[s.ti0] == Integer.MIN_VALUE) { offU[s.ti0] = 0; offV[s.ti0] = 0; }
            if (s.ti1 >= 0 && offU[s.ti1] == Integer.MIN_VALUE) { offU[s.ti1] = 0; offV[s.ti1] = 0; }
            if (s.ti2 >= 0 && offU[s.ti2] == Integer.MIN_VALUE) { offU[s.ti2] = 0; offV[s.ti2] = 0; }

            triSeen[seed] = true;
            q.add(seed);

            while (!q.isEmpty()) {
                int cur = q.removeFirst();
                Tri t = tris.get(cur);

                // local corner data
                int[]   tis = {t.ti0, t.ti1, t.ti2};
                int[]   pis = {t.pi0, t.pi1, t.pi2};
                float[] us  = {t.t0.u, t.t1.u, t.t2.u};
                float[] vs  = {t.t0.v, t.t1.v, t.t2.v};

                for (int c = 0; c < 3; c++) {
                    int vti = tis[c];
                    int vi  = pis[c];

                    // corners without a UV are not used to reach neighbors
                    if (vti < 0) continue;

                    // we must have a baseline to propagate from
                    if (offU[vti] == Integer.MIN_VALUE) continue;

                    // The corner's UV after applying its assigned whole-unit shift; the crossover
                    // pass measures neighbours against this value.
                    float uRef = us[c] + offU[vti];
                    float vRef = vs[c] + offV[vti];

                    // 1) classic UV-edge adjacency: neighbors sharing the same vt
                    for (Integer nb : byVt.get(vti)) {
                        if (triSeen[nb]) continue;
                        Tri tn = tris.get(nb);

                        // assign offsets for all neighbor corners whose vt is unset
                        int[]   n_tis = {tn.ti0, tn.ti1, tn.ti2};

                        for (int k = 0; k < 3; k++) {
                            int vtiN = n_tis[k];
                            if (vtiN >= 0 && offU[vtiN] == Integer.MIN_VALUE) {
                                // The neighbour shares this vt, so its unset corners take the
                                // same whole shift as this corner.
                                offU[vtiN] = offU[vti];
                                offV[vtiN] = offV[vti];
                            }
                        }

                        triSeen[nb] = true;
                        q.addLast(nb);
                    }

                    // 2) crossover adjacency: neighbors sharing the same POSITION
                    for (Integer nb : byVi.get(vi)) {
                        if (triSeen[nb]) continue;
                        Tri tn = tris.get(nb);

                        int[]   n_tis = {tn.ti0, tn.ti1, tn.ti2};
                        // The whole shift that brings the neighbour's corner at this position
                        // within 0.5 of this corner is given to all its unset corners alike.
                        T nt = tn.pi0 == vi ? tn.t0 : tn.pi1 == vi ? tn.t1 : tn.t2;
                        // For example with uRef = 0.98 and the neighbour's u = 0.02, round(0.96) =
                        // 1, moving that corner to 1.02, within 0.5 of 0.98.
                        int shiftU = Math.round(uRef - nt.u), shiftV = Math.round(vRef - nt.v);

                        for (int k = 0; k < 3; k++) {
                            int vtiN = n_tis[k];
                            if (vtiN >= 0 && offU[vtiN] == Integer.MIN_VALUE) {
                                offU[vtiN] = shiftU;
                                offV[vtiN] = shiftV;
                            }
                        }

                        triSeen[nb] = true;
                        q.addLast(nb);
                    }
                }
            }
        }
    }

    /**
     * Collects each triangle's three vt-to-vt edges, skipping any edge with a missing vt, for
     * unwrapChannel to walk.
     */
    private void buildUVEdges() {
        java.util.HashSet<Long> set = new java.util.HashSet<>();
        for (Tri t : tris) {
            int[] arr = {t.ti0, t.ti1, t.ti2};
            for (int a = 0; a < 3; a++) {
                int i = arr[a], j = arr[(a + 1) % 3];
                if (i < 0 || j < 0) continue;           // skip missing vt
                int lo = Math.min(i, j), hi = Math.max(i, j);
                // lo and hi are non-negative, so no sign bits spill over: lo = 2, hi = 5 gives
                // 2·2^32 + 5, and every pair maps to its own key.
                long key = (((long) lo) << 32) | (long) hi; // safe unique key
                if (set.add(key)) edgesUV.add(new int[]{lo, hi});
            }
        }
    }

    /**
     * Gives each vt one UV value so that corners sharing a vt draw identically.
     */
    private void buildCanonicalUV() {
        if (maxVtIndex < 0) { haveCanonicalUV = false; baseU = baseV = null; return; }
        baseU = new float[maxVtIndex + 1];
        baseV = new float[maxVtIndex + 1];
        boolean[] seen = new boolean[maxVtIndex + 1];
        Arrays.fill(seen, false);

        for (Tri tr : tris) {
            // The first triangle that uses a vt fixes its base value; vt slots no triangle uses
            // stay 0 and unmarked.
            if (tr.ti0 >= 0 && !seen[tr.ti0]) { baseU[tr.ti0] = tr.t0.u + offUor0(tr.ti0); baseV[tr.ti0] = tr.t0.v + offVor0(tr.ti0); seen[tr.ti0] = true; }
            if (tr.ti1 >= 0 && !seen[tr.ti1]) { baseU[tr.ti1] = tr.t1.u + offUor0(tr.ti1); baseV[tr.ti1] = tr.t1.v + offVor0(tr.ti1); seen[tr.ti1] = true; }
            if (tr.ti2 >= 0 && !seen[tr.ti2]) { baseU[tr.ti2] = tr.t2.u + offUor0(tr.ti2); baseV[tr.ti2] = tr.t2.v + offVor0(tr.ti2); seen[tr.ti2] = true; }
        }

        // U and V are unwrapped independently over the same edge graph.
        unwrapChannel(baseU);
        unwrapChannel(baseV);
        haveCanonicalUV = true;
    }
    /**
     * Sums each triangle's unnormalised face normal into its three positions and then normalises
     * the sums, so positions shared by many faces get an averaged normal.
     */
    private void buildVertexNormals() {
        if (maxVi < 0) return;
        nxByVi = new float[maxVi + 1];
        nyByVi = new float[maxVi + 1];
        nzByVi = new float[maxVi + 1];
        // Accumulate face normals (area-weighted)
        for (Tri tr : tris) {
            float ax = tr.p1.x - tr.p0.x, ay = tr.p1.y - tr.p0.y, az = tr.p1.z - tr.p0.z;
            float bx = tr.p2.x - tr.p0.x, by = tr.p2.y - tr.p0.y, bz = tr.p2.z - tr.p0.z;
            // The cross product of (p1 - p0) and (p2 - p0), whose length is twice the triangle's
            // area, so larger faces weigh more in the sum.
            float nx = ay*bz - az*by;
            float ny = az*bx - ax*bz;
            float nz = ax*by - ay*bx;
            nxByVi[tr.pi0] += nx; nyByVi[tr.pi0] += ny; nzByVi[tr.pi0] += nz;
            nxByVi[tr.pi1] += nx; nyByVi[tr.pi1] += ny; nzByVi[tr.pi1] += nz;
            nxByVi[tr.pi2] += nx; nyByVi[tr.pi2] += ny; nzByVi[tr.pi2] += nz;
        }
        // Normalize; fall back to +Z if degenerate
        for (int i = 0; i <= maxVi; i++) {
            float nx = nxByVi[i], ny = nyByVi[i], nz = nzByVi[i];
            float len = (float) Math.sqrt(nx*nx + ny*ny + nz*nz);
            // Positions whose summed normals cancel out or that belong only to zero-area triangles
            // fall back to (0,0,1) instead of dividing by near zero.
            if (len > 1e-6f) {
                nxByVi[i] = nx/len; nyByVi[i] = ny/len; nzByVi[i] = nz/len;
            } else {
                nxByVi[i] = 0; nyByVi[i] = 0; nzByVi[i] = 1;
            }
        }
    }
    /**
     * Untinted drawing: white keeps the texture colours unchanged.
     */
    public void draw(VertexConsumer vc, Matrix4f pose, int light, float du, float dv) {
        drawTinted(vc, pose, light, du, dv, 0xFF, 0xFF, 0xFF);
    }
    /**
     * du and dv scroll the texture: only their fractional parts are kept, so the same offset
     * modulo 1 gives the same image.
     */
    public void drawTinted(VertexConsumer vc, Matrix4f pose, int light, float du, float dv, int r, int g, int b) {
        // For example du = 2.3 becomes 0.3 and du = -0.25 becomes 0.75, so the shift is always in
        // [0, 1).
        if (du != 0) du -= (float) Math.floor(du);
        if (dv != 0) dv -= (float) Math.floor(dv);
        float EPS = 1e-6f;
        // The tiny bias is added after wrapping, so even a zero offset moves UVs by 1e-6.
        du += EPS; dv += EPS;

        for (Tri tr : tris) {
            float u0, v0, u1, v1, u2, v2;

            // Corners with a vt take the canonical continuous value; a corner without one keeps
            // its own parsed UV, which is (0,0).
            if (haveCanonicalUV) {
                u0 = (tr.ti0 >= 0 ? baseU[tr.ti0] : tr.t0.u) + du;
                v0 = (tr.ti0 >= 0 ? baseV[tr.ti0] : tr.t0.v) + dv;
                u1 = (tr.ti1 >= 0 ? baseU[tr.ti1] : tr.t1.u) + du;
                v1 = (tr.ti1 >= 0 ? baseV[tr.ti1] : tr.t1.v) + dv;
                u2 = (tr.ti2 >= 0 ? baseU[tr.ti2] : tr.t2.u) + du;
                v2 = (tr.ti2 >= 0 ? baseV[tr.ti2] : tr.t2.v) + dv;
            } else {
                // Fallback when the mesh has no vt indices: use per-corner UVs
                u0 = tr.t0.u + du; v0 = tr.t0.v + dv;
                u1 = tr.t1.u + du; v1 = tr.t1.v + dv;
                u2 = tr.t2.u + du; v2 = tr.t2.v + dv;
            }

            float n0x,n0y,n0z,n1x,n1y,n1z,n2x,n2y,n2z;
            if (FORCE_FLAT_VIEW_NORMAL) {
                n0x=n1x=n2x=0f; n0y=n1y=n2y=0f; n0z=n1z=n2z=1f; // (0,0,1)
            } else {
                n0x = nxByVi[tr.pi0]; n0y = nyByVi[tr.pi0]; n0z = nzByVi[tr.pi0];
                n1x = nxByVi[tr.pi1]; n1y = nyByVi[tr.pi1]; n1z = nzByVi[tr.pi1];
                n2x = nxByVi[tr.pi2]; n2y = nyByVi[tr.pi2]; n2z = nzByVi[tr.pi2];
            }

            put(vc, pose, tr.p0, u0, v0, light, n0x,n0y,n0z, r,g,b);
            put(vc, pose, tr.p1, u1, v1, light, n1x,n1y,n1z, r,g,b);
            put(vc, pose, tr.p2, u2, v2, light, n2x,n2y,n2z, r,g,b);

            // The reversed copy reuses identical UVs and normals, so both sides show the same
            // texture.
            if (DRAW_BOTH_WINDINGS) {
                put(vc, pose, tr.p2, u2, v2, light, n2x,n2y,n2z, r,g,b);
                put(vc, pose, tr.p1, u1, v1, light, n1x,n1y,n1z, r,g,b);
                put(vc, pose, tr.p0, u0, v0, light, n0x,n0y,n0z, r,g,b);
            }
        }
    }

    /**
     * Draws the mesh using UV atlas frame offsets.
     *
     * Source frames stacked vertically in one texture:
     * v_out = src.v * (1/frameCount) + (frameIndex * 1/frameCount)
     */
    public void drawFrame(VertexConsumer vc, Matrix4f pose, int light, int frameIndex, int frameCount) {
        // A zero or negative count draws the plain mesh instead of dividing by zero.
        if (frameCount <= 0) {
            // Safe fallback: behave like no animation.
            drawTinted(vc, pose, light, 0f, 0f, 0xFF, 0xFF, 0xFF);
            return;
        }
        // floorMod keeps negative indices in range: with frameCount 4, frameIndex -1 selects frame
        // 3.
        int f = Math.floorMod(frameIndex, frameCount);
        float vScale = 1f / (float) frameCount;
        // Continuing that example, vScale is 0.25 and vOff 0.75, so a v of 0.5 is drawn at 0.875
        // plus the shift.
        float vOff = f * vScale;
        vOff += UV_SHIFT;
        for (Tri tr : tris) {
            float u0, v0, u1, v1, u2, v2;

            if (haveCanonicalUV) {
                u0 = (tr.ti0 >= 0 ? baseU[tr.ti0] : tr.t0.u) + UV_SHIFT;
                u1 = (tr.ti1 >= 0 ? baseU[tr.ti1] : tr.t1.u) + UV_SHIFT;
                u2 = (tr.ti2 >= 0 ? baseU[tr.ti2] : tr.t2.u) + UV_SHIFT;

                // Only v is compressed into the frame's band; u is used whole, so frames must be
                // stacked vertically.
                v0 = ((tr.ti0 >= 0 ? baseV[tr.ti0] : tr.t0.v) * vScale) + vOff;
                v1 = ((tr.ti1 >= 0 ? baseV[tr.ti1] : tr.t1.v) * vScale) + vOff;
                v2 = ((tr.ti2 >= 0 ? baseV[tr.ti2] : tr.t2.v) * vScale) + vOff;
            } else {
                u0 = tr.t0.u + UV_SHIFT;
                u1 = tr.t1.u + UV_SHIFT;
                u2 = tr.t2.u + UV_SHIFT;

                v0 = (tr.t0.v * vScale) + vOff;
                v1 = (tr.t1.v * vScale) + vOff;
                v2 = (tr.t2.v * vScale) + vOff;
            }

            float n0x, n0y, n0z, n1x, n1y, n1z, n2x, n2y, n2z;
            if (FORCE_FLAT_VIEW_NORMAL) {
                n0x=n1x=n2x=0f; n0y=n1y=n2y=0f; n0z=n1z=n2z=1f;
            } else {
                n0x = nxByVi[tr.pi0]; n0y = nyByVi[tr.pi0]; n0z = nzByVi[tr.pi0];
                n1x = nxByVi[tr.pi1]; n1y = nyByVi[tr.pi1]; n1z = nzByVi[tr.pi1];
                n2x = nxByVi[tr.pi2]; n2y = nyByVi[tr.pi2]; n2z = nzByVi[tr.pi2];
            }

            // drawFrame has no tint parameter, so colour is fixed at white.
            int r = 0xFF, g = 0xFF, b = 0xFF;
            put(vc, pose, tr.p0, u0, v0, light, n0x,n0y,n0z, r,g,b);
            put(vc, pose, tr.p1, u1, v1, light, n1x,n1y,n1z, r,g,b);
            put(vc, pose, tr.p2, u2, v2, light, n2x,n2y,n2z, r,g,b);

            if (DRAW_BOTH_WINDINGS) {
                put(vc, pose, tr.p2, u2, v2, light, n2x,n2y,n2z, r,g,b);
                put(vc, pose, tr.p1, u1, v1, light, n1x,n1y,n1z, r,g,b);
                put(vc, pose, tr.p0, u0, v0, light, n0x,n0y,n0z, r,g,b);
            }
        }
    }
    /**
     * Breadth-first over edgesUV: the first vt of each component keeps its value, and each newly
     * reached vt is moved by the whole units its discoverer was moved. For example if vt i went
     * from 0.9 to 1.9, a neighbour at 0.95 becomes 1.95.
     */
    private void unwrapChannel(float[] uByVt) {
        final int n = uByVt.length;
        // The untouched copy lets each step measure how far a vt was already shifted.
        final float[] orig = uByVt.clone();
        boolean[] seen = new boolean[n];
        java.util.ArrayDeque<Integer> q = new java.util.ArrayDeque<>();

        for (int start = 0; start < n; start++) {
            if (seen[start]) continue;
            seen[start] = true; q.clear(); q.add(start);

            while (!q.isEmpty()) {
                int i = q.removeFirst();
                float ui = uByVt[i];

                // Every edge is scanned for each dequeued vt, so the cost grows with vt count
                // times edge count.
                for (int[] e : edgesUV) {
                    int a = e[0], b = e[1];
                    if (a != i && b != i) continue;
                    int j = (a == i) ? b : a;
                    if (j < 0 || j >= n || seen[j]) continue;

                    float uj = uByVt[j];
                    // The neighbour moves by the same whole units as this vt, keeping edge spans.
                    // Each vt is shifted at most once, by the first edge that reaches it. The
                    // start vt of each component keeps its value.
                    int k = Math.round(ui - orig[i]);       // whole units this vt was moved
                    uByVt[j] = uj + k;
                    seen[j] = true;
                    q.addLast(j);
                }
            }
        }
    }
    /**
     * Emits one vertex: the pose with the position, the colour with alpha fixed at 255, the UV, a
     * constant overlay value, the light and the normal, each through its own chained call in that
     * order.
     */
    private static void put(VertexConsumer vc, Matrix4f pose,
                            V p, float u, float v,
                            int light, float nx, float ny, float nz,
                            int r, int g, int b) {
        vc.m_252986_(pose, p.x, p.y, p.z)
                .m_6122_(r, g, b, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(nx, ny, nz)
                .m_5752_();
    }
    /**
     * Returns the assigned U shift, or 0 for an index out of range or still unset.
     */
    private int offUor0(int idx){ return (idx>=0 && idx<offU.length && offU[idx]!=Integer.MIN_VALUE) ? offU[idx] : 0; }
    private int offVor0(int idx){ return (idx>=0 && idx<offV.length && offV[idx]!=Integer.MIN_VALUE) ? offV[idx] : 0; }
    /**
     * Maps any value into [0, 1): -0.25 gives 0.75 and 1.0 gives 0.
     */
    public static float wrap01(float t) {
        t -= (float)Math.floor(t);
        if (t < 0f) t += 1f;
        // In float arithmetic a tiny negative t such as -1e-9 gives 1 minus 1e-9, which rounds to
        // exactly 1.0, so that case is folded back to 0.
        return (t >= 1f) ? 0f : t;
    }

    /**
     * Folds values into [0, 1] as a back-and-forth ramp with period 2: 1.5 gives 0.5, and -0.5 is
     * first moved to 1.5 and so also gives 0.5.
     */
    public static float wrap01Mirror(float t) {
        t -= (float)Math.floor(t / 2f) * 2f;
        return (t <= 1f) ? t : 2f - t;
    }
}
