// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over a container menu: panel geometry, background/labels/tooltip passes, container tick. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected int f_97728_;       // titleLabelX
    protected int f_97729_;       // titleLabelY
    protected int f_97730_;       // inventoryLabelX
    protected int f_97731_;       // inventoryLabelY
    protected final T f_97732_;   // menu
    protected final Component f_169604_; // playerInventoryTitle
    protected int f_97735_;       // leftPos
    protected int f_97736_;       // topPos
    private Component nextTooltip;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237113_("Inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title and the inventory title */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Labels are drawn at their raw coordinates, and no slots or carried item are drawn; the
        // game's container screen first translates to leftPos and topPos, so there label positions
        // are relative to the panel.
        m_280003_(graphics, mouseX, mouseY);
    }

    /** renderTooltip: shows the tooltip set for this pass, if any */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (nextTooltip != null) {
            graphics.m_280557_(this.f_96547_, nextTooltip, mouseX, mouseY);
            nextTooltip = null;
        }
    }

    /** setTooltipForNextRenderPass */
    public void m_257404_(Component tooltip) {
        this.nextTooltip = tooltip;
    }

    /** containerTick */
    protected void m_181908_() {
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_6084_()) {
            m_181908_();
        } else if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_6915_();
        }
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_6915_();
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
