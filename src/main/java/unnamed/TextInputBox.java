/*
 * Shows wrapped text inside a widget and edits it on a separate MIDP Form. openEditor swaps the
 * display to a form holding a TextField, and commandAction reads the result back, rewraps it to
 * the content width and returns to the game canvas. attributes[50] carries the outcome, 2 after OK
 * and 3 after cancel, and paint draws nothing while it is 1. The editing flag keeps a second form
 * from opening until a command arrives.
 */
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

    public TextInputBox(final ScriptInstance owner, final int[] data, final String name, final boolean b) {
        super(owner, data, name);
        this.setKind(23);
    }

    // 设置文本
    public final void setText(final String text) {
        this.text = text;
        this.getContentBounds(this.block);
        // The lines reflect the content width at the time of this call.
        this.lines = TextWrapper.wrap(this.text, this.block.width, DrawUtil.font);
    }

    // 绘制
    public final void paint(Graphics graphics) {
        if (this.attributes[50] == 1) {
            return;
        }
        super.paint(graphics);
        // 得到客户区
        if(null != this.lines) {
            this.getScreenBounds(Widget.basePos);
            this.getContentBounds(this.block);
            // block is turned into absolute coordinates in place, so getContentBounds must run again on
            // every draw.
            this.block.x += basePos.x;
            this.block.y += basePos.y;
            for(int i = 0; i < this.lines.length; ++i) {
                DrawUtil.drawTextLine(graphics, this.lines[i], this.block.x, this.block.y, this.attributes[26], 0, false, Graphics.TOP | Graphics.LEFT);
                this.block.y += DrawUtil.getLineHeight();
            }
        }
    }
    
    // 打开编辑器
    public final void openEditor() {
        if(this.editing == false) {
            //保底操作
            this.releaseFocus();
            this.editing = true;
            this.form = new Form("输入框");
            // 提交
            Command okCommand = new Command("确认", Command.OK, 0);
            // 返回
            Command backCommand = new Command("返回", Command.CANCEL, 0);
            // The field starts with room for 1000 characters; in MIDP, setString with longer text
            // throws IllegalArgumentException.
            TextField textField = new TextField("请在下面输入", "", 1000, 0);
            this.form.append(textField);
            textField.setString(this.text);
            if(this.maxLength > 0) {
                // Applied after the text is set; MIDP truncates existing contents that are longer
                // than the new maximum.
                textField.setMaxSize(this.maxLength);
            }
            this.form.addCommand(okCommand);
            this.form.addCommand(backCommand);
            this.form.setCommandListener(this);
            AppDisplay.display.setCurrent(this.form);
        }
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // Command.OK: the edited text is taken and rewrapped, and the state becomes 2.
        if(command.getCommandType() == Command.OK) { // 确认
            // Index 0 is the TextField, the only item appended in openEditor.
            this.text = ((TextField)this.form.get(0)).getString();
            this.getContentBounds(this.block);
            this.lines = TextWrapper.wrap(this.text, this.block.width, DrawUtil.font);
            this.attributes[50] = 2;
        }
        else {
            this.attributes[50] = 3;
        }
        AppDisplay.display.setCurrent(ClientConfig.gameCanvas);
        this.editing = false;
    }
}
