package zhy.com.highlight.shape;

/**
 * Stand-in for the HighLight library's oval lit area around a target (offsets and blur radius);
 * the stand-in's overlay draws no cut-out.
 */
public class OvalLightShape {
    public OvalLightShape(float dx, float dy, float blurRadius) {
    }
}
