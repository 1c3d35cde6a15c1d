package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextInputBox extends Widget implements CommandListener{
    // 文本内容
    public String text = "";
    
    // 表单
    public Form form = null;
    
    // 行数组
    public String[] lines;
    
    // 标记
    public boolean editing = false;
    
    // 最大长度
    public int maxLength = 0;

    public TextInputBox(final ScriptInstance testAlgorithm, final int[] n, final String s, final boolean b) {
        super(testAlgorithm, n, s);
        this.setKind(23);
    }

    // 设置文本
    public final void setText(final String text) {
        this.text = text;
        this.updateBlock(this.block);
        this.lines = TextWrapper.wrap(this.text, this.block.width, DrawUtil.font);
    }

    // 绘制
    public final void paint(Graphics graphics) {
        // State 1 suppresses drawing entirely.
        if (this.attributes[50] == 1) {
            return;
        }
        super.paint(graphics);
        // 得到客户区
        if(null != this.lines) {
            this.setPosition(Widget.basePos);
            this.updateBlock(this.block);
            final Rect block2 = this.block;
            // block is turned into absolute coordinates in place, so updateBlock must run again on
            // every draw.
            block2.x += basePos.x;
            final Rect block3 = this.block;
            block3.y += basePos.y;
            for(int v4 = 0; v4 < this.lines.length; ++v4) {
                DrawUtil.drawTextLine(graphics, this.lines[v4], this.block.x, this.block.y, this.attributes[26], 0, false, 20);
                final Rect block4 = this.block;
                // Lines are stacked by DrawUtil's line height with no extra spacing.
                block4.y += DrawUtil.getLineHeight();
            }
        }
    }
    
    // 打开编辑器
    public final void openEditor() {
        // Guard so a second call while the form is showing does not open another editor.
        if(this.editing == false) {
            //保底操作
            this.releaseFocus();
            this.editing = true;
            this.form = new Form("输入框");
            // 提交
            Command command1 = new Command("确认", Command.OK, 0);
            // 返回
            Command command2 = new Command("返回", Command.CANCEL, 0);
            // Field starts with a 1000-character limit; a positive maxLength lowers it afterwards.
            TextField textField1 = new TextField("请在下面输入", "", 1000, 0);
            this.form.append(textField1);
            textField1.setString(this.text);
            // maxLength 0 or less keeps the 1000 limit.
            if(this.maxLength > 0) {
                textField1.setMaxSize(this.maxLength);
            }
            this.form.addCommand(command1);
            this.form.addCommand(command2);
            this.form.setCommandListener(this);
            AppDisplay.display.setCurrent(this.form);
        }
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // Type 4 is Command.OK: the edited text is taken and rewrapped, and the state becomes 2.
        if(command.getCommandType() == 4) { // 确认
            this.text = ((TextField)this.form.get(0)).getString();
            this.updateBlock(this.block);
            this.lines = TextWrapper.wrap(this.text, this.block.width, DrawUtil.font);
            this.attributes[50] = 2;
        }
        else {
            // Any other command, including CANCEL, discards the edit and sets state 3.
            this.attributes[50] = 3;
        }
        // Returns to the main form and clears editing so the editor can be opened again.
        AppDisplay.display.setCurrent(ClientConfig.mainForm);
        this.editing = false;
    }
}
