// Stand-in for the Immersive Portals API used by slidersmod.
package qouteall.imm_ptl.core.portal;

import java.util.ArrayList;
import java.util.List;

/** A portal's special shape: triangles in the portal plane. */
public class GeometryPortalShape {
    public List<TriangleInPlane> triangles = new ArrayList<>();

    public GeometryPortalShape() {
    }

    /** Scales the triangles from local units to the portal's half-extents, so they lie in -1..1. */
    public void normalize(double width, double height) {
        double hw = width / 2.0;
        double hh = height / 2.0;
        List<TriangleInPlane> scaled = new ArrayList<>(triangles.size());
        for (TriangleInPlane t : triangles) {
            scaled.add(new TriangleInPlane(t.x1 / hw, t.y1 / hh, t.x2 / hw, t.y2 / hh, t.x3 / hw, t.y3 / hh));
        }
        triangles = scaled;
    }

    public static class TriangleInPlane {
        public final double x1;
        public final double y1;
        public final double x2;
        public final double y2;
        public final double x3;
        public final double y3;

        public TriangleInPlane(double x1, double y1, double x2, double y2, double x3, double y3) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.x3 = x3;
            this.y3 = y3;
        }
    }
}
