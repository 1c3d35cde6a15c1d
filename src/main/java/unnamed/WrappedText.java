/*
 * Wraps a string to its widget's content width, sizes the widget to fit under a height limit, and
 * paints one page of lines at a time. layout stores the line count, lines per page and page count
 * in attributes, and paint draws starting from the line index in attributes[56].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends Widget {
	public String text;
	public String[] lines; //lines是文本行的载体

	public WrappedText(ScriptInstance owner, int[] data, String name) {
		super(owner, data, name);
	}

	public final void setText(String text) {
		if (text != null) {
			this.text = text;
			layout();
		}
	}
	private void layout() {
		//用updateBlock刷新矩阵块
		getContentBounds(block);
		//用TextWrapper.wrap方法换行text，获取文本行数组lines
		lines = TextWrapper.wrap(text, block.width, DrawUtil.font);
		/* 更新文本框所要求行高，这样获取的高度包含竖向内边距。当指定高度大于测量出
		的高度时，取指定高度，否则取测量高度
		*/
		int linesHeight = lines.length * (DrawUtil.font.getHeight() +
										  attributes[52]) -
						  attributes[52] + getBorderTop() + getBorderBottom() + getPaddingTop() + getPaddingBottom();
		// Height becomes the smaller of attributes[58] and the measured height; e.g. 3 lines of a
		// 12 px font with spacing 2, borders 1+1 and padding 2+2 measure 3*14-2+6 = 46.
		if (attributes[58] >= linesHeight) {
			setAttribute(6, linesHeight);
			setContentSize(-1, -1);
		} else {
			setAttribute(6, attributes[58]);
			setContentSize(-1, -1);
		}

		// Block is re-read after setContentSize so the page math below uses the new height.
		getContentBounds(block);
		//文本框文本行行数
		attributes[53] = lines.length;

		//文本框高度每页显示的文本行行数
		attributes[55] = (block.height + attributes[52]) /
						 (DrawUtil.font.getHeight() + attributes[52]);
		// Ceiling division: 7 lines at 3 per page give (7+2)/3 = 3 pages; a page size of zero
		// falls back to one page.
		if (attributes[55] > 0)
			//文本框总行的翻页的页数
			attributes[54] = (attributes[53] + attributes[55] - 1) /
							 attributes[55];
		else
			attributes[54] = 1;

		if (attributes[53] > attributes[53])
			attributes[53] = attributes[53];
	}

	//绘制
	public final void paint(Graphics g) {
		// 绘制父类Widget
		super.paint(g);

		//将绘制点下移文本框偏移值
		getScreenBounds(Widget.basePos);
		int drawY = Widget.basePos.y + attributes[16] + attributes[21]; //垂直下面位于第一行文本行的绘制点Y坐标
		// This shifts the shared basePos in place.
		basePos.x += attributes[15] + attributes[19]; //获取实际绘制点

		//获取本页显示的文本行的截止处
		int lastLine = attributes[56] + attributes[55];
		if (lastLine >= attributes[53])
			lastLine = attributes[53];

		//循环绘制本页所有文本
		for (int i = attributes[56]; i < lastLine; i++) {
			//绘制本行文本
			//主要是用DrawUtil.drawTextLine方法绘制
			DrawUtil.drawTextLine(g, lines[i], basePos.x, drawY, attributes[26],
								  attributes[25], attributes[50] != 0, Graphics.TOP | Graphics.LEFT, DrawUtil.font);
			//同时更新下一行绘制点的y坐标值
			drawY += attributes[52] +
					 DrawUtil.font.getHeight();
		}
	}

	// 刷新
	public final void refresh() {
		if (text != null)
			layout();
	}
}
