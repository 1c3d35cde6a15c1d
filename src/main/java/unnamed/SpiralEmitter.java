/*
 * Builds points along a sine wave laid on a rotated axis from a source point. setParam fills eight
 * settings by index, and computePath jitters the angle and step using the supplied random source,
 * then walks the axis, turning each sample into screen coordinates. The wave's amplitude and the
 * spacing between samples can grow as the walk proceeds.
 */
package unnamed;

public final class SpiralEmitter implements Configurable {
    // 半径，半径的增长，xStep
    private int radius, radiusGrowth, xStep;
    // xRandom，xStepGrowth，frequency
    private int xRandom, xStepGrowth, frequency;
    // 角度，角度随机
    private int angle, angleRandom;

    // 设置参数
    public final void setParam(int index, int value) {
        // Indexes 0 to 7 map to the fields in declaration order; any other index is ignored.
        switch (index) {
            case 0:
                this.radius = value;

                return;
            case 1:
                this.radiusGrowth = value;

                return;
            case 2:
                this.xStep = value;

                return;
            case 3:
                this.xRandom = value;

                return;
            case 4:
                this.xStepGrowth = value;

                return;
            case 5:
                this.frequency = value;

                return;
            case 6:
                // Angles arrive in hundredths of a degree and are truncated, so 4550 becomes 45.
                this.angle = value / 100;

                return;
            case 7:
                this.angleRandom = value / 100;

                return;
        }
    }

    // 生成点
    public final int[][] computePath(int sourceX, int sourceY, int n, LcgRandom randomGenerator) {
        int angle = this.angle;
        if (this.angleRandom > 0) {
            angle += randomGenerator.nextBounded(2 * this.angleRandom) - this.angleRandom;
        }
        // Java's remainder keeps the sign, so a negative angle such as -30 stays -30 rather than
        // becoming 330.
        int baseAngle = angle % 360;
        int radius = this.radius;
        int step = this.xStep;
        if (this.xRandom > 0) {
            step += randomGenerator.nextBounded(2 * this.xRandom) - this.xRandom;
        }
        int x = 0;
        int[][] points = new int[n][2];
        for (int j = 0; j < n; j++) {
            // 幅
            // frequency is in hundredths of a wave per pixel of x; sin takes degrees.
            int amplitude = radius * BytecodeReader.sin(x * this.frequency * 360 / 100) / 10000;
            // 角度和正余弦
            int cosValue = BytecodeReader.cos(baseAngle);
            int sinValue = BytecodeReader.sin(baseAngle);
            // 偏移: x along the axis, the amplitude across it
            int dx = (x * cosValue - amplitude * sinValue) / 10000;
            int dy = (x * sinValue + amplitude * cosValue) / 10000;
            points[j][0] = sourceX + dx;
            // Subtracted because screen y grows downward, so a positive dy moves the point up.
            points[j][1] = sourceY - dy;
            radius += this.radiusGrowth;
            x += step;
            // With xStep 4 and xStepGrowth 1 the samples sit at x = 0, 4, 9, 15.
            step += this.xStepGrowth;
        }
        return points;
    }
}
