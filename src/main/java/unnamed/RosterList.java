/*
 * Builds, draws and drives a scrollable contact list on a MIDP canvas, and also holds static
 * helpers for text wrapping, dates, XML escaping, images and input checks. setCounts flattens the
 * groups from AppState into the items vector: an account row first, then group headers, chat rows,
 * roster entries and room contacts. layoutItem and updateItemText store truncated labels on those
 * objects ahead of time. paint walks items, gives each row a numeric kind and draws it at a
 * running y offset, while handleKey moves selectedIndex and shifts scrollY and scrollAdjust; the
 * static timers and marqueeOffset scroll the selected row's long second line.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on the ContactListView fields x, y, width, scrollY, maxScroll, contentHeight, textWidth,
 * display and screen, which the methods below read and write directly.
 */
public final class RosterList extends ContactListView
    {
    /**
     * Lower-case digit table for bytesToHex; a nibble value from 0 to 15 indexes its own
     * character, so the hex output is always lower case.
     */
    private static final char[] HEX_DIGITS =
        {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

    /**
     * Static and shared by every list; each constructor call overwrites it from
     * AppState.fallbackAvatar. It is drawn wherever an account or contact has no avatar, and its
     * size sets the height of some selected rows and, on large screens, the width layoutItem
     * removes from the second line.
     */
    private static Image defaultAvatar;
    /**
     * The icon fields below are static, so each is loaded once and then reused by every instance;
     * the constructor fills all of them except lockIcon, which paint loads the first time a room
     * row needs it.
     */
    private static Image awayIcon;
    private static Image dndIcon;
    private static Image onlineIcon;
    private static Image offlineIcon;
    private static Image invisibleIcon;
    private static Image unknownIcon;
    private static Image chatRoomJoinedDimmed;
    private static Image chatRoomJoinedIcon;
    private static Image chatRoomUnreadIcon;
    private static Image lockIcon;
    private static Image chatIcon;
    private static Image chatCloseIcon;
    private static Image chatUnreadIcon;
    private static Image groupChatIcon;
    private static Image groupChatUnreadIcon;
    private static Image notifiableIcon;
    /**
     * A quarter of the grayscale gateway icon's width, set by the constructor; it pushes room and
     * group icons right and is part of textX.
     */
    private static int indentWidth;
    /**
     * Horizontal pixel shift of the selected entry's second line: startScrollTimer and
     * resetMarquee set it to 0, advanceMarquee adds 2, and paint draws the text at nameX minus
     * this value.
     */
    private static int marqueeOffset;
    /**
     * Periodic timer that runs TextScrollTask; startScrollTimer creates it and cancelScrollTimer
     * cancels and clears it.
     */
    private static Timer scrollTimer;
    /**
     * One-shot timer that paint arms with a WaitingTimerTask once the end of the scrolled text is
     * in view; restartScroll cancels it before starting the scroll again.
     */
    private static Timer marqueeTimer;
    private static Image botIcon;
    /**
     * Returned unchanged by getDefaultLimit.
     */
    private static int defaultLimit = 100;

    /**
     * Row index of the last RosterGroup header that paint passed, -1 until the first paint.
     * handleKey, startScrollTimer and updateAvatar compare selectedIndex with it to tell rows
     * above the me group from rows below it.
     */
    private int lastGroupIndex = -1;
    /**
     * Left edge of row labels: icon width + 8 + indentWidth, set once in the constructor.
     */
    private int textX;
    /**
     * Left inset for labels and the width taken off group names in updateItemText.
     */
    private int padding2;
    /**
     * topOffset and bottomLimit bound the usable screen band between the screen top and its bottom
     * bar.
     */
    private int topOffset;
    private int bottomLimit;
    /**
     * Kept equal to items.elementAt(selectedIndex) by each method that moves the selection, so
     * setCounts can find the same object again after rebuilding the vector.
     */
    private Object selectedItem;
    /**
     * The flattened rows. paint, setCounts and ensureSelectionVisible lock on it directly, so
     * rebuildList must have created it before any of them runs.
     */
    private Vector items;
    /**
     * Number of groups seen by the last setCounts that found any.
     */
    private int itemCount;
    private Image statusIcon = null;
    private Font font;
    /**
     * Height of an unselected row; every scroll and visibility calculation assumes all rows have
     * this height.
     */
    private int rowHeight;
    private int avatarHeight = 0;
    /**
     * Scrollbar position in pixels: handleKey takes off one savedRowHeight per step down and adds
     * one per step up, and adjustScroll sets it to the end value.
     */
    private int scrollAdjust = 0;
    /**
     * Copy of rowHeight taken at each paint, so it stays 0 until the first frame has been drawn.
     */
    private int savedRowHeight = 0;
    /**
     * Read and written only through the static getLastUpdate and setLastUpdate.
     */
    private long lastUpdate;

    public int selectedIndex = 0;
    /**
     * Set by other code to ask the next paint to re-centre the selection, request its avatar and
     * restart the marquee; paint clears it.
     */
    public boolean needsRefresh = false;

    /**
     * Ignores its argument and has AppController repaint the whole canvas; refreshView below does
     * the same.
     */
    static void refreshData( final RosterList list )
        {
        AppController.getInstance();
        AppController.repaintCanvas();
        }

    static void refreshView( final RosterList list )
        {
        AppController.getInstance();
        AppController.repaintCanvas();
        }

    /**
     * Drops any pending marqueeTimer and calls startScrollTimer, which resets marqueeOffset and
     * starts scrolling again if the selected entry's text is still too wide.
     */
    static void restartScroll( final RosterList list )
        {
        if ( marqueeTimer != null )
            {
            marqueeTimer.cancel();
            marqueeTimer = null;
            }
        list.startScrollTimer();
        }

    /**
     * Sets up geometry and the shared icons. Order matters: chatRoomJoinedIcon is loaded before
     * its grayscale copy is made, and the presence icons are loaded before updateStatusIcon runs
     * at the end.
     */
    public RosterList( final int width, final int contentHeight, final int margin, final int padding, final Font aFont, final BaseScreen screen )
        {
        super( 0, 20, 0, 0, 0, 0, screen );
        AppState.initState();
        this.width = width;
        this.gap = this.width;
        this.updateSize();
        this.contentHeight = contentHeight;
        this.padding = 1;
        this.delay = 1;
        if ( aFont == null )
            {
            this.font = UiHelper.getDefaultFont();
            }
        else
            {
            this.font = aFont;
            }
        if ( awayIcon == null )
            {
            awayIcon = UiHelper.loadIcon( "away" );
            }
        if ( dndIcon == null )
            {
            dndIcon = UiHelper.loadIcon( "dnd" );
            }
        if ( onlineIcon == null )
            {
            onlineIcon = UiHelper.loadIcon( "on" );
            }
        if ( unknownIcon == null )
            {
            unknownIcon = UiHelper.loadIcon( "unknown" );
            }
        if ( chatRoomJoinedIcon == null )
            {
            chatRoomJoinedIcon = UiHelper.loadIcon( "chatroomjoined" );
            }
        if ( chatRoomJoinedDimmed == null )
            {
            chatRoomJoinedDimmed = toGrayscale( chatRoomJoinedIcon );
            }
        if ( chatRoomUnreadIcon == null )
            {
            chatRoomUnreadIcon = UiHelper.loadIcon( "chatroomunread" );
            }
        if ( offlineIcon == null )
            {
            offlineIcon = UiHelper.loadIcon( "off" );
            }
        if ( invisibleIcon == null )
            {
            invisibleIcon = UiHelper.loadIcon( "invisible" );
            }
        if ( notifiableIcon == null )
            {
            notifiableIcon = UiHelper.loadIcon( "notifiable" );
            }
        // The grayscale gateway icon is built only for its size. Its width and height set
        // indentWidth, textX and rowHeight; for example, a 16 by 16 icon gives indentWidth 4 and
        // textX 16 + 8 + 4 = 28.
        final Image theme = toGrayscale( UiHelper.getGatewayIcon( "nimbuzz" ));
        if ( botIcon == null )
            {
            botIcon = UiHelper.loadIcon( "bot" );
            }
        indentWidth = theme.getWidth() / 4;
        this.padding2 = 4;
        this.textX = theme.getWidth() + 8 + indentWidth;
        defaultAvatar = AppState.fallbackAvatar;
        // Row height is the larger of icon height + 4 and font height + 4; a 16-pixel icon with a
        // 20-pixel font gives 24-pixel rows.
        this.rowHeight = theme.getHeight() + 4;
        if ( this.rowHeight < ( this.font.getHeight() + 4 ))
            {
            this.rowHeight = this.font.getHeight() + 4;
            }
        if ( chatIcon == null )
            {
            chatIcon = UiHelper.loadIcon( "chat" );
            }
        if ( chatCloseIcon == null )
            {
            chatCloseIcon = UiHelper.loadIcon( "chat_close" );
            chatCloseIcon.getWidth();
            }
        if ( chatUnreadIcon == null )
            {
            chatUnreadIcon = UiHelper.loadIcon( "chatunread" );
            }
        if ( groupChatIcon == null )
            {
            groupChatIcon = UiHelper.loadIcon( "groupchat" );
            }
        if ( groupChatUnreadIcon == null )
            {
            groupChatUnreadIcon = UiHelper.loadIcon( "groupchatunread" );
            }
        this.updateStatusIcon();
        // handleKey and adjustScroll measure scrolling against this band: from the screen's top to
        // the screen height minus its bottom bar.
        this.topOffset = this.screen.getTop();
        this.bottomLimit = BaseScreen.getScreenHeight() - this.screen.getBottomBarHeight();
        }

    /**
     * Draws the rows under the items lock, stacking them from y + scrollY + padding and adding
     * each row's height to listY. Row 0, unless it is a status message, is the display avatar
     * height + 8 tall, and the selected row may grow to fit an avatar or wrapped text, so every
     * later row moves down by the same amount. After the lock is released, a pending needsRefresh
     * makes paint fix the scroll position, request an avatar and restart the marquee, once.
     */
    public final void paint( final MirroredGraphics g )
        {
        synchronized ( this.items )
            {
            this.updateSize();
            if (( this.items != null ) && ( this.items.size() > 0 ))
                {
                int listY = this.y + this.scrollY + this.padding;
                final int itemTotal = this.items.size();

                // savedRowHeight is refreshed every frame because handleKey and
                // ensureSelectionVisible move scrollAdjust by it.
                this.savedRowHeight = this.rowHeight;
                // avatarHeight is only set for a selected RosterEntry on large screens. It uses
                // the default avatar's height when there is one, otherwise two rows minus 6, which
                // is 34 for 20-pixel rows.
                if ( AppState.isLargeScreen() )
                    {
                    int selectedHeight = ( this.rowHeight << 1 ) - 6;
                    if ( defaultAvatar != null )
                        {
                        selectedHeight = defaultAvatar.getHeight();
                        }
                    if (( this.selectedItem != null ) && ( this.selectedItem instanceof RosterEntry ))
                        {
                        this.avatarHeight = selectedHeight;
                        }
                    }
                else
                    {
                    this.avatarHeight = 0;
                    }

                // Drawing is clipped from the list top to the full screen width; the clip is set
                // back to the whole screen after the loop.
                final int clipHeight = BaseScreen.getScreenHeight() - this.padding;
                final int clipY = this.y + this.padding;
                g.setClip( 0, clipY, BaseScreen.getScreenWidth(), clipHeight );

                final int itemHeight = this.font.getHeight();
                // true until the own group has been drawn
                boolean beforeMeGroup = true;

                for ( int i = 0; i < itemTotal; i++ )
                    {
                    // Each row's class gives a kind for the drawing switch: StatusMessage 9, the
                    // String placeholder 0, a ContactGroup with a non-zero count 1, a RosterItem 2
                    // above the me group and 6 below it, RosterEntry 8, RosterGroup 3, or 5 for
                    // the me group, an online Contact 4 and ShortValue 7. Rows that match none of
                    // these, such as offline contacts and contact groups with a zero count, keep
                    // -1.
                    int itemId = -1;
                    final Object item = this.items.elementAt( i );
                    if ( item instanceof StatusMessage )
                        {
                        itemId = 9;
                        }
                    else if ( item instanceof String )
                        {
                        itemId = 0;
                        }
                    else if (( item instanceof ContactGroup ) && ((( ContactGroup ) item ).view.count != 0 ))
                        {
                        itemId = 1;
                        }
                    else if ( item instanceof RosterItem )
                        {
                        if ( !beforeMeGroup )
                            {
                            itemId = 6;
                            }
                        else
                            {
                            itemId = 2;
                            }
                        }
                    else if ( item instanceof RosterEntry )
                        {
                        itemId = 8;
                        }
                    else if ( item instanceof RosterGroup )
                        {
                        if (( RosterGroup ) item != AppState.getMeGroup() )
                            {
                            itemId = 3;
                            }
                        else
                            {
                            itemId = 5;
                            }
                        }
                    else if (( item instanceof Contact ) && (( Contact ) item ).online )
                        {
                        itemId = 4;
                        }
                    else if ( item instanceof ShortValue )
                        {
                        itemId = 7;
                        }

                    int height = this.rowHeight;
                    // Row 0 is taller so it can hold the account header; status messages keep the
                    // normal row height here.
                    if (( i == 0 ) && ( itemId != 10 ) && ( itemId != 9 ))
                        {
                        height = this.display.getAvatarHeight() + 8;
                        }

                    // Stays true for rows outside the visible band, so every off-screen row still
                    // moves listY by its height; only a visible row whose kind has no drawing case
                    // is cleared and takes no space.
                    boolean isValid = true;

                    // A row is drawn only if some part of it overlaps the band from y to y +
                    // contentHeight.
                    if (( listY + height > this.y ) && ( listY < this.y + this.contentHeight ))
                        {
                        if ( i == this.selectedIndex )
                            {
                            // The selected row grows to the default avatar height + 8 (56 for a
                            // 48-pixel avatar) for kinds 9 and 10, and for kinds 6 and 8 when it
                            // is not row 0 and lies below the me group. The highlight in 0x336699
                            // fills that height, except on the pending-list row, which draws its
                            // own bar.
                            switch ( itemId )
                                {
                                case 6:
                                case 8:
                                    if (( i != 0 ) && !beforeMeGroup )
                                        {
                                        height = defaultAvatar.getHeight() + 8;
                                        }
                                    break;
                                case 9:
                                case 10:
                                    height = defaultAvatar.getHeight() + 8;
                                    break;
                                default:
                                    break;
                                }
                            if ( itemId != 7 )
                                {
                                g.setColor( 3368601 );
                                g.fillRect( this.x + 1, listY, this.width - 2, height );
                                }
                            }
                        if ( i == this.selectedIndex )
                            {
                            g.setColor( 16777215 );
                            }
                        else
                            {
                            g.setColor( 0 );
                            }
                        final int labelX = this.x + this.padding2;
                        // Centres text in a normal row and lifts it by one pixel: a 24-pixel row
                        // with a 14-pixel font gives listY + 5 - 1 = listY + 4.
                        final int labelY = listY + ( this.rowHeight - itemHeight ) / 2 - 1;
                        // A selected row with no drawable kind moves the selection down by one, so
                        // the next row in this same loop is drawn as selected; setSelectedIndex
                        // refreshes selectedItem only when the new index is in range.
                        if (( i == this.selectedIndex ) && ( itemId == -1 ))
                            {
                            this.selectedIndex++;
                            this.setSelectedIndex( this.selectedIndex );
                            }
                        final int halfHeight = height / 2;

                        switch ( itemId )
                            {
                            // Account header. The avatar sits at the left, the nickname (or the
                            // user name when the nickname is empty) is drawn in bold centred on
                            // the first quarter of the avatar height, and a status line on the
                            // third quarter. With a 48-pixel avatar at avatarY, the name is
                            // centred at avatarY + 12 and the status at avatarY + 36.
                            case 0:
                                {
                                // own account area
                                final int areaY = this.y + this.scrollY + this.padding;
                                final Account account = AppState.getCurrentAccount();
                                Image avatar = account.avatar;
                                // When the account has an avatar and the selected row is a roster
                                // entry whose avatar is not cached yet, updateAvatar is called to
                                // request it.
                                if ( avatar != null )
                                    {
                                    if (( this.selectedItem != null ) && ( this.selectedItem instanceof RosterEntry )
                                            && ( AppController.getAvatarManager() != null )
                                            && ( AppController.getAvatarManager().getAvatar((( RosterEntry ) this.selectedItem ).jid ) == null ))
                                        {
                                        this.updateAvatar();
                                        }
                                    }
                                else
                                    {
                                    avatar = defaultAvatar;
                                    }
                                final int avatarY = areaY + 4;
                                drawAvatar( g, avatar, 4, avatarY );
                                final int textLeft = 4 + avatar.getWidth();
                                final int quarter = avatar.getHeight() / 4;
                                final int nameY = avatarY + quarter;
                                final int statusY = avatarY + quarter * 3;
                                final Font boldFont = UiHelper.getFontByKind( UiHelper.getLayoutScale() );
                                final int boldHeight = boldFont.getHeight();
                                g.setFont( boldFont );
                                // The text width stops 4 pixels short of the screen edge, and 4
                                // more when the screen shows a scrollbar.
                                int availableWidth = BaseScreen.getScreenWidth() - textLeft - 4;
                                if ( this.screen.getScrollbarLength() > 0 )
                                    {
                                    availableWidth -= 4;
                                    }
                                String name;
                                if ( !account.nickname.equals( "" ))
                                    {
                                    name = account.nickname;
                                    }
                                else
                                    {
                                    name = account.userName;
                                    }
                                g.drawText( truncateText( boldFont, availableWidth, name ), textLeft + 4, nameY - boldHeight / 2, 20 );
                                this.updateStatusIcon();
                                if ( this.statusIcon != null )
                                    {
                                    // The presence icon straddles the avatar's right edge and is
                                    // centred on the avatar's height.
                                    final int iconX = textLeft - this.statusIcon.getWidth() / 2;
                                    final int iconHeight = this.statusIcon.getHeight();
                                    g.drawImage( this.statusIcon, iconX, avatarY + ( avatar.getHeight() - iconHeight ) / 2, 20 );
                                    }
                                g.setFont( this.font );
                                final int fontHeight = this.font.getHeight();
                                String status = "";
                                // The account's own status message is shown unless presence is 5.
                                // Otherwise a localized label is chosen by presence code; codes
                                // without a case leave the line empty. Offline mode always
                                // replaces it with the label used for code 5.
                                if (( account.statusMessage.compareTo( "" ) != 0 ) && ( account.presence != 5 ))
                                    {
                                    status = truncateText( this.font, availableWidth, account.statusMessage );
                                    }
                                else
                                    {
                                    switch ( account.presence )
                                        {
                                        case 0:
                                            status = AppState.getString(( short ) 349 );
                                            break;
                                        case 2:
                                            status = AppState.getString(( short ) 313 );
                                            break;
                                        case 4:
                                            status = AppState.getString(( short ) 329 );
                                            break;
                                        case 5:
                                            status = AppState.getString(( short ) 213 );
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                if ( AppController.offlineMode )
                                    {
                                    status = AppState.getString(( short ) 213 );
                                    }
                                g.drawText( status, textLeft + 4, statusY - fontHeight / 2, 20 );
                                BaseScreen.getScreenWidth();
                                this.screen.getScrollbarLength();
                                break;
                                }
                            // Group header bar, orange when selected and gray otherwise, showing
                            // the group's stored view.text in white. For the me group this is also
                            // where beforeMeGroup is cleared and lastGroupIndex is set, which
                            // makes later RosterItem rows kind 6.
                            case 1:
                            case 5:
                                {
                                final AbstractGroup group = ( AbstractGroup ) item;
                                if ( group instanceof RosterGroup )
                                    {
                                    beforeMeGroup = false;
                                    this.lastGroupIndex = i;
                                    }
                                if ( i != this.selectedIndex )
                                    {
                                    UiHelper.drawGrayBar( g, this.x + 1, listY, this.width - 3, height - 1 );
                                    }
                                else
                                    {
                                    UiHelper.drawOrangeBar( g, this.x + 1, listY, this.width - 3, height - 1 );
                                    }
                                g.setColor( 16777215 );
                                g.setFont( this.font );
                                g.drawText( group.view.text, labelX, labelY, 20 );
                                break;
                                }
                            // Chat row for a RosterItem above the me group. Every position and
                            // string comes from the RowLayout that layoutItem filled, so this case
                            // only picks colours: a black name and a light gray (0xCECECE)
                            // summary, both white when selected, plus a separator line under the
                            // row.
                            case 2:
                                {
                                final RowLayout chatRequest = (( RosterItem ) item ).getChatRequest();
                                final int textY = listY + halfHeight - itemHeight / 2;
                                final int iconY = listY + ( this.rowHeight - chatRequest.icon.getHeight() ) / 2;
                                g.drawImage( chatRequest.icon, 4, iconY, 20 );
                                g.setFont( this.font );
                                if ( i == this.selectedIndex )
                                    {
                                    g.setColor( 16777215 );
                                    }
                                else
                                    {
                                    g.setColor( 0 );
                                    }
                                g.drawText( chatRequest.nameText, chatRequest.nameX, textY, 20 );
                                if ( i != this.selectedIndex )
                                    {
                                    g.setColor( 13553358 );
                                    }
                                else
                                    {
                                    g.setColor( 16777215 );
                                    }
                                g.drawText( chatRequest.extraText, chatRequest.extraX, textY, 20 );
                                g.setColor( 13553358 );
                                g.drawLine( 1, listY + this.rowHeight, this.width - 2, listY + this.rowHeight );
                                break;
                                }
                            // A RosterGroup other than the me group. Its icon depends on the
                            // group's expanded flag, and its label is a localized prefix, ": " and
                            // the group name, cut to the width right of textX.
                            case 3:
                                {
                                final AbstractGroup group = ( RosterGroup ) item;
                                final int iconX = this.x + 2 + indentWidth;
                                Image icon;
                                if ( !group.expanded )
                                    {
                                    icon = groupChatIcon;
                                    }
                                else
                                    {
                                    icon = groupChatUnreadIcon;
                                    }
                                g.drawImage( icon, iconX, listY + ( this.rowHeight - icon.getHeight() ) / 2, 20 );
                                g.setFont( this.font );
                                final StringBuffer buffer = new StringBuffer( 100 );
                                buffer.append( AppState.getString(( short ) 260 ));
                                buffer.append( ": " );
                                buffer.append( group.name );
                                g.drawText( truncateText( this.font, this.width - this.textX, buffer.toString() ), this.textX, labelY, 20 );
                                g.setColor( 13553358 );
                                g.drawLine( 1, listY + this.rowHeight, this.width - 2, listY + this.rowHeight );
                                break;
                                }
                            // Room row for an online Contact. A non-empty status line picks the
                            // unread room icon and is drawn in gray after the name; otherwise the
                            // joined icon is used. When statusChanged is set, the lock icon is
                            // drawn on top of the room icon, at the same position.
                            case 4:
                                {
                                final Contact contact = ( Contact ) item;
                                final RoomState roomState = contact.group;
                                boolean hasStatusLine = false;
                                if ( roomState.statusLine.compareTo( "" ) != 0 )
                                    {
                                    hasStatusLine = true;
                                    }
                                final int iconX = this.x + 2 + indentWidth;
                                Image icon;
                                if ( !hasStatusLine )
                                    {
                                    if ( !contact.online )
                                        {
                                        icon = chatRoomJoinedDimmed;
                                        }
                                    else
                                        {
                                        icon = chatRoomJoinedIcon;
                                        }
                                    }
                                else
                                    {
                                    icon = chatRoomUnreadIcon;
                                    }
                                final int iconY = listY + ( this.rowHeight - icon.getHeight() ) / 2;
                                g.drawImage( icon, iconX, iconY, 20 );
                                if ( contact.statusChanged )
                                    {
                                    if ( lockIcon == null )
                                        {
                                        lockIcon = UiHelper.loadIcon( "lock" );
                                        }
                                    g.drawImage( lockIcon, iconX, iconY, 20 );
                                    }
                                g.setFont( this.font );
                                if ( i != this.selectedIndex )
                                    {
                                    g.setColor( 0 );
                                    }
                                else
                                    {
                                    g.setColor( 16777215 );
                                    }
                                g.drawText( roomState.displayName, this.textX, labelY, 20 );
                                if ( hasStatusLine )
                                    {
                                    // The status starts one space after the name; it may use the
                                    // row width minus statusX and minus the value from
                                    // BaseScreen.getState().
                                    final int statusX = iconX + chatIcon.getWidth() + this.font.stringWidth( roomState.displayName + " " );
                                    final int statusWidth = this.width - ( statusX + BaseScreen.getState() );
                                    final String statusText = truncateText( this.font, statusWidth, roomState.statusLine );
                                    if ( i != this.selectedIndex )
                                        {
                                        g.setColor( 13553358 );
                                        }
                                    else
                                        {
                                        g.setColor( 16777215 );
                                        }
                                    g.drawText( statusText, this.textX + this.font.stringWidth( roomState.displayName + " " ), labelY, 20 );
                                    }
                                g.setColor( 13553358 );
                                g.drawLine( 1, listY + this.rowHeight, this.width - 2, listY + this.rowHeight );
                                break;
                                }
                            // Pending-list row whose title carries the count of pending chats.
                            // When selected it wraps the title at textWidth, adds a bold second
                            // label, and sizes itself to fit: two 14-pixel lines and a 16-pixel
                            // bold line give 2 * 14 + 3 + 16 + 3 = 50. When not selected it is a
                            // tinted box two font lines high with the title cut to fit and
                            // centred.
                            case 7:
                                {
                                g.setColor( 12170646 );
                                g.drawLine( this.x + 1, listY - 1, this.width - 2, listY - 1 );
                                final String title = AppState.getFormattedString(( short ) 666, String.valueOf( AppState.getPendingList().size() ));
                                if ( i == this.selectedIndex )
                                    {
                                    final String[] titles = wrapText( title, this.font, this.textWidth, this.textWidth, true );
                                    final Font boldFont = UiHelper.getFontByKind( 1 );
                                    final String clear = truncateText( boldFont, this.textWidth, AppState.getString(( short ) 638 ));
                                    height = titles.length * itemHeight + 3 + boldFont.getHeight() + 3;
                                    UiHelper.drawOrangeBar( g, this.x + 1, listY, this.width - 3, height - 1 );
                                    g.setColor( 16777215 );
                                    g.setFont( this.font );
                                    g.setFont( boldFont );
                                    int lineY = listY;
                                    for ( int line = 0; line < titles.length; line++ )
                                        {
                                        // Lines are centred at half of textWidth and placed
                                        // itemHeight + 1 apart, each on its baseline.
                                        g.drawText( titles[ line ], this.textWidth / 2, lineY + this.font.getBaselinePosition() + 1, Graphics.BASELINE | Graphics.HCENTER );
                                        lineY += itemHeight + 1;
                                        }
                                    g.setFont( boldFont );
                                    g.drawText( clear, this.textWidth / 2, lineY + boldFont.getBaselinePosition() + 1, Graphics.BASELINE | Graphics.HCENTER );
                                    g.setFont( this.font );
                                    // This break leaves the whole switch, so the unselected
                                    // drawing below is skipped.
                                    break;
                                    }
                                g.setColor( 16117436 );
                                height = itemHeight << 1;
                                g.fillRect( this.x + 1, listY, this.width - 2, height - 1 );
                                g.setColor( 0 );
                                final String text = truncateText( this.font, this.textWidth, title );
                                g.setFont( this.font );
                                g.drawText( text, this.textWidth / 2, listY + ( height - itemHeight ) / 2, Graphics.HCENTER | Graphics.TOP );
                                break;
                                }
                            // Roster entry row. A RosterItem is created here only for entries
                            // whose presence is 0, and it is then kept on the entry; an item
                            // without a RowLayout is laid out before it is drawn.
                            case 8:
                                {
                                final RosterEntry entry = ( RosterEntry ) item;
                                RosterItem rosterItem = entry.rosterItem;
                                RowLayout chatRequest = null;
                                if (( rosterItem == null ) && ( entry.getPresence() == 0 ))
                                    {
                                    rosterItem = new RosterItem( entry );
                                    entry.rosterItem = rosterItem;
                                    }
                                if ( rosterItem != null )
                                    {
                                    chatRequest = rosterItem.getChatRequest();
                                    if ( chatRequest == null )
                                        {
                                        this.layoutItem( rosterItem );
                                        chatRequest = rosterItem.getChatRequest();
                                        }
                                    }
                                final boolean itemSelected = i == this.selectedIndex;
                                final boolean isBot = entry.isBot();
                                int imageX = 4;
                                Image image;
                                // Entries without an item show their network icon; the others show
                                // the presence-based image from getStatusImage.
                                if ( rosterItem == null )
                                    {
                                    image = UiHelper.getScaledIcon( entry.network );
                                    }
                                else
                                    {
                                    image = getStatusImage( rosterItem );
                                    }
                                final int centerY = listY + halfHeight;
                                int imageAnchor = 20;
                                int imageY = listY + ( height - image.getHeight() ) / 2;
                                int nameX = 8 + image.getWidth();
                                g.setFont( this.font );
                                int nameY;
                                if ( itemSelected )
                                    {
                                    // On large screens the selected entry shows its cached avatar,
                                    // or the default one. The status image moves to the avatar's
                                    // bottom-right corner: anchor 40 is BOTTOM | RIGHT in MIDP
                                    // terms, placed at (4 + avatar width, avatarY + avatar
                                    // height). The name then starts 4 pixels right of the avatar.
                                    if ( AppState.isLargeScreen() )
                                        {
                                        Image avatar = AppController.getAvatarManager().getAvatar( entry.jid );
                                        final int avatarY = listY + 4;
                                        if ( avatar == null )
                                            {
                                            avatar = defaultAvatar;
                                            }
                                        drawAvatar( g, avatar, 4, avatarY );
                                        imageX = 4 + avatar.getWidth();
                                        imageY = avatarY + avatar.getHeight();
                                        imageAnchor = 40;
                                        nameX = 4 + avatar.getWidth() + 4;
                                        }
                                    // When a second line exists, the first line is centred at a
                                    // quarter of the row height, leaving the three-quarter mark
                                    // for the second; otherwise it sits at the row centre.
                                    if ( chatRequest != null )
                                        {
                                        if ( !chatRequest.getName( true ).equals( "" ))
                                            {
                                            nameY = listY + height / 4;
                                            }
                                        else
                                            {
                                            nameY = centerY;
                                            }
                                        }
                                    else
                                        {
                                        nameY = centerY;
                                        }
                                    }
                                else
                                    {
                                    // Only unselected entries draw the separator under the row.
                                    g.setColor( 13553358 );
                                    g.drawLine( 1, listY + this.rowHeight, this.width - 2, listY + this.rowHeight );
                                    nameY = centerY;
                                    }
                                g.drawImage( image, imageX, imageY, imageAnchor );
                                // Presence marker at the right edge, at width - 4 with anchor 10
                                // (VCENTER | RIGHT). Code 1 shows onlineIcon, 2 and 3 awayIcon, 4
                                // dndIcon, 5 notifiableIcon or offlineIcon, and 0 unknownIcon,
                                // except for the one network named in the check, which shows
                                // nothing.
                                Image presenceIcon;
                                if ( rosterItem != null )
                                    {
                                    presenceIcon = null;
                                    switch ( rosterItem.getPresence() )
                                        {
                                        case 0:
                                            if ( !"gtalk".equals( rosterItem.getNetwork() ))
                                                {
                                                presenceIcon = unknownIcon;
                                                }
                                            break;
                                        case 1:
                                            presenceIcon = onlineIcon;
                                            break;
                                        case 2:
                                        case 3:
                                            presenceIcon = awayIcon;
                                            break;
                                        case 4:
                                            presenceIcon = dndIcon;
                                            break;
                                        case 5:
                                            if ( rosterItem.isNotifiable() )
                                                {
                                                presenceIcon = notifiableIcon;
                                                break;
                                                }
                                            presenceIcon = offlineIcon;
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                else
                                    {
                                    // Entries without an item get an icon only for codes 0 and 5,
                                    // loaded through UiHelper instead of the cached fields.
                                    presenceIcon = null;
                                    switch ( entry.getPresence() )
                                        {
                                        case 0:
                                            presenceIcon = UiHelper.loadIcon( "unknown" );
                                            break;
                                        case 5:
                                            presenceIcon = UiHelper.loadIcon( "off" );
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                if ( presenceIcon != null )
                                    {
                                    g.drawImage( presenceIcon, this.width - 4, listY + halfHeight, 10 );
                                    }
                                // Name colour: white when selected, black for items that are not
                                // inactive, and gray (0xA8A8A8) for inactive items or entries
                                // without an item.
                                if ( !itemSelected )
                                    {
                                    if (( rosterItem != null ) && !rosterItem.isInactive() )
                                        {
                                        g.setColor( 0 );
                                        }
                                    else
                                        {
                                        g.setColor( 11053224 );
                                        }
                                    }
                                else
                                    {
                                    g.setColor( 16777215 );
                                    }
                                if ( rosterItem != null )
                                    {
                                    // chatRequest is set whenever rosterItem is, because the code
                                    // above lays out any item that lacks one.
                                    g.drawText( chatRequest.getText( itemSelected ), nameX, nameY - itemHeight / 2, 20 );
                                    }
                                else
                                    {
                                    g.drawText( entry.name, nameX, nameY - itemHeight / 2, 20 );
                                    }
                                if ( isBot )
                                    {
                                    // The bot marker goes 4 pixels after the end of the drawn
                                    // name, centred on the name line.
                                    final int botX = nameX + 4;
                                    String shownName;
                                    if ( chatRequest != null )
                                        {
                                        shownName = chatRequest.getText( itemSelected );
                                        }
                                    else
                                        {
                                        shownName = entry.name;
                                        }
                                    g.drawImage( botIcon, botX + this.font.stringWidth( shownName ), nameY - botIcon.getHeight() / 2, 20 );
                                    }
                                if ( rosterItem != null )
                                    {
                                    if ( itemSelected )
                                        {
                                        if ( !chatRequest.getName( true ).equals( "" ))
                                            {
                                            final int lineY = listY + height * 3 / 4;
                                            g.setColor( 16777215 );
                                            final String displayName = chatRequest.getName( true );
                                            final int textWidth = g.getFont().stringWidth( displayName );
                                            // Text wider than rightWidth is drawn shifted left by
                                            // marqueeOffset, inside a clip starting at nameX. Once
                                            // the part that is left (textWidth - marqueeOffset) is
                                            // narrower than rightWidth, the periodic scroll stops
                                            // and marqueeTimer runs a WaitingTimerTask after 1500
                                            // ms. For a 200-pixel text in a 120-pixel slot,
                                            // scrolling goes on until marqueeOffset passes 80.
                                            if ( textWidth > chatRequest.rightWidth )
                                                {
                                                // scroll text that does not fit
                                                if (( marqueeOffset >= 0 ) && ( marqueeOffset < textWidth ))
                                                    {
                                                    if ( textWidth - marqueeOffset < chatRequest.rightWidth )
                                                        {
                                                        cancelScrollTimer();
                                                        if ( textWidth > chatRequest.rightWidth )
                                                            {
                                                            if ( marqueeTimer != null )
                                                                {
                                                                marqueeTimer.cancel();
                                                                marqueeTimer = null;
                                                                }
                                                            marqueeTimer = new Timer();
                                                            final WaitingTimerTask waitTask = new WaitingTimerTask( this );
                                                            marqueeTimer.schedule( waitTask, 1500 );
                                                            }
                                                        }
                                                    }
                                                else
                                                    {
                                                    // An offset that is negative or past the end of the
                                                    // text also stops the periodic scroll.
                                                    cancelScrollTimer();
                                                    }
                                                g.setClip( nameX, lineY - itemHeight / 2, chatRequest.rightWidth, lineY + this.rowHeight );
                                                g.drawText( displayName, nameX - marqueeOffset, lineY - itemHeight / 2, 20 );
                                                // The clip is set back to the full display before
                                                // the break leaves the switch.
                                                g.setClip( 0, 0, AppController.getDisplayWidth(), AppController.getDisplayHeight() );
                                                break;
                                                }
                                            g.drawText( displayName, nameX, lineY - itemHeight / 2, 20 );
                                            }
                                        break;
                                        }
                                    if ( !chatRequest.getName( false ).equals( "" ))
                                        {
                                        g.setColor( 2448272 );
                                        if ( rosterItem.getPresence() == 0 )
                                            {
                                            g.setColor( 13553358 );
                                            }
                                        final int statusX = nameX + this.font.stringWidth( chatRequest.displayName ) + 4;
                                        g.drawText( chatRequest.getName( false ), statusX, centerY - itemHeight / 2, 20 );
                                        }
                                    }
                                break;
                                }
                            case 9:
                                {
                                final StatusMessage message = ( StatusMessage ) item;
                                final int length = (( Object[] ) null ).length;
                                return;
                                }
                            case 10:
                                {
                                final String text = ( String ) item;
                                int color;
                                if ( i == this.selectedIndex )
                                    {
                                    color = 16777215;
                                    }
                                else
                                    {
                                    color = 0;
                                    }
                                g.setColor( color );
                                g.setFont( this.font );
                                g.drawText( truncateText( this.font, this.width - 2, text ), 2, 2, 20 );
                                break;
                                }
                            default:
                                isValid = false;
                                break;
                            }
                        }
                    // Repeats the me-group bookkeeping outside the visibility test, so
                    // lastGroupIndex and the kind of later RosterItem rows stay correct even when
                    // the header is scrolled out of view.
                    if ( itemId == 5 )
                        {
                        beforeMeGroup = false;
                        this.lastGroupIndex = i;
                        }
                    // Only rows counted as valid push later rows down.
                    if ( isValid )
                        {
                        listY += height;
                        }
                    }
                g.setClip( 0, 0, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight() );
                }
            }
        // Done after the lock is released; ensureSelectionVisible takes the items lock again.
        if ( this.needsRefresh )
            {
            this.ensureSelectionVisible();
            this.updateAvatar();
            this.startScrollTimer();
            this.needsRefresh = false;
            }
        }

    /**
     * Handles navigation and selection while the list has rows, and then returns true, so every
     * key is consumed; with no rows it returns false. Each direction ignores its matching digit
     * key (2, 4, 5, 6 or 8), so a digit key mapped to that game action does nothing here. A
     * selectedIndex of -1 or past the end is first reset to 0.
     */
    public final boolean handleKey( final int keyCode, final int gameAction )
        {
        if (( this.items != null ) && ( this.items.size() > 0 ))
            {
            if (( this.selectedIndex == -1 ) || ( this.selectedIndex >= this.items.size() ))
                {
                this.selectedIndex = 0;
                }
            synchronized ( this.items )
                {
                // Down wraps around. With 5 rows, index 2 steps to 3; index 3 targets the last
                // row, which adjustScroll(true) selects while scrolling to the end; index 4
                // targets 5, past the end, so resetToStart(true) goes back to row 0.
                if (( gameAction == Canvas.DOWN ) && ( keyCode != Canvas.KEY_NUM8 ))
                    {
                    final int headerHeight = this.display.getAvatarHeight() + 1;
                    final int moveTo = this.selectedIndex + 1;
                    if ( moveTo < this.items.size() - 1 )
                        {
                        this.selectedIndex++;
                        this.selectedItem = this.items.elementAt( this.selectedIndex );
                        // skip rows that cannot be selected
                        if ((( this.selectedItem instanceof Contact ) && !(( Contact ) this.selectedItem ).online )
                                || ( this.selectedItem instanceof ContactGroup ))
                            {
                            // Calling again with the same key moves one more row; the lock on
                            // items can be taken again by the same thread, so the nested call does
                            // not block.
                            this.handleKey( keyCode, gameAction );
                            }
                        if ( !this.isVisible( moveTo ))
                            {
                            // Row positions assume uniform rowHeight, corrected for row 0 being
                            // headerHeight tall; the target row counts double because it is drawn
                            // selected. The list scrolls up by however far that row's bottom
                            // passes bottomLimit, and further if it also passes contentHeight.
                            final int itemTop = this.y + this.padding + this.scrollY + moveTo * this.rowHeight + ( headerHeight - this.rowHeight );
                            int itemHeight = this.rowHeight;
                            if ( moveTo == this.selectedIndex )
                                {
                                itemHeight = this.rowHeight << 1;
                                }
                            final int overflow = itemTop + itemHeight - this.bottomLimit;
                            this.scrollY -= overflow;
                            if ( itemTop + itemHeight > this.contentHeight )
                                {
                                this.scrollY -= itemTop + itemHeight - this.contentHeight;
                                }
                            // scrollAdjust follows the rows by one savedRowHeight per step.
                            // thumbTop is where that puts the scrollbar thumb, scaled by
                            // viewHeight / maxScroll; once the thumb's end reaches bottomLimit -
                            // 1, adjustScroll(false) moves the list to its end without changing
                            // the selection.
                            this.scrollAdjust -= this.savedRowHeight;
                            final int thumbTop = this.topOffset - this.scrollAdjust * this.screen.getViewHeight() / this.maxScroll;
                            if ( this.bottomLimit - 1 <= thumbTop + this.screen.getScrollbarLength() )
                                {
                                // approaching the end of the list
                                this.adjustScroll( false );
                                }
                            }
                        }
                    else if ( moveTo != this.items.size() - 1 )
                        {
                        this.resetToStart( true );
                        }
                    else
                        {
                        this.adjustScroll( true );
                        }
                    // Clamps the scroll, requests the new row's avatar and restarts the marquee
                    // for the new selection.
                    this.updateSelection();
                    return true;
                    }
                // Up mirrors down. With 5 rows, index 3 steps to 2; index 1 targets row 0, which
                // resetToStart(true) handles; index 0 targets -1, so adjustScroll(true) wraps to
                // the last row.
                if (( gameAction == Canvas.UP ) && ( keyCode != Canvas.KEY_NUM2 ))
                    {
                    int scrollStep = this.rowHeight;
                    final int headerHeight = this.display.getAvatarHeight() + 1;
                    final int moveTo = this.selectedIndex - 1;
                    if ( moveTo > 0 )
                        {
                        this.selectedIndex--;
                        this.selectedItem = this.items.elementAt( this.selectedIndex );
                        if ((( this.selectedItem instanceof Contact ) && !(( Contact ) this.selectedItem ).online )
                                || ( this.selectedItem instanceof ContactGroup ))
                            {
                            this.handleKey( keyCode, gameAction );
                            }
                        if ( !this.isVisible( moveTo ))
                            {
                            // scrollStep is one row, unless the computed bottom of the list lies
                            // above the list top, in which case it becomes that gap. After
                            // scrolling, if the target row, counted double, fits between the list
                            // top and contentHeight, resetToStart(false) sets scrollY and
                            // scrollAdjust back to 0 but keeps the selection.
                            final int listBottom = this.y + this.padding + this.scrollY + this.items.size() * this.rowHeight + ( headerHeight - this.rowHeight );
                            final int listTop = this.y + this.padding;
                            if ( listBottom < listTop )
                                {
                                scrollStep = listTop - listBottom;
                                }
                            this.scrollY += scrollStep;
                            this.scrollAdjust += this.savedRowHeight;
                            final int itemTop = this.y + this.padding + moveTo * this.rowHeight;
                            final int itemHeight = this.rowHeight << 1;
                            if (( itemTop >= this.y + this.padding ) && ( itemTop + itemHeight <= this.contentHeight ))
                                {
                                this.resetToStart( false );
                                }
                            }
                        }
                    else if ( moveTo == 0 )
                        {
                        // already at the start of the list
                        this.resetToStart( true );
                        }
                    else
                        {
                        this.adjustScroll( true );
                        }
                    this.updateSelection();
                    return true;
                    }
                // Left jumps to the top and selects row 0; right jumps to the end and selects the
                // last row.
                if (( gameAction == Canvas.LEFT ) && ( keyCode != Canvas.KEY_NUM4 ))
                    {
                    this.resetToStart( true );
                    this.updateSelection();
                    return true;
                    }
                if (( gameAction == Canvas.RIGHT ) && ( keyCode != Canvas.KEY_NUM6 ))
                    {
                    this.adjustScroll( true );
                    this.updateSelection();
                    return true;
                    }
                // Fire acts on the selected object's class. Row 0 first ends the screen's
                // transition; this branch and the roster-entry branch cast screen to
                // ContactListScreen, so fire on those rows needs that screen type.
                if (( gameAction == Canvas.FIRE ) && ( keyCode != Canvas.KEY_NUM5 ))
                    {
                    if ( this.selectedIndex == 0 )
                        {
                        (( ContactListScreen ) this.screen ).finishTransition();
                        }
                    final Object selected = this.items.elementAt( this.selectedIndex );
                    // A contact group only flips its visible flag.
                    if ( selected instanceof ContactGroup )
                        {
                        final ContactGroup selectedGroup = ( ContactGroup ) selected;
                        selectedGroup.visible = !selectedGroup.visible;
                        }
                    else if ( selected instanceof Contact )
                        {
                        final Contact contact = ( Contact ) selected;
                        // An offline room shows a notice, is marked as joining, the joined list is
                        // refreshed, and AppController is asked to join it by jid; an online room
                        // is opened.
                        if ( !contact.online )
                            {
                            this.display.showNotice( 1, null, null, AppState.getFormattedString(( short ) 127, contact.jid ), ( MessageCentreScreen ) this.screen );
                            AppState.markJoining( contact );
                            AppState.updateJoinedRooms();
                            AppController.joinRoom( contact.jid );
                            }
                        else
                            {
                            this.display.openItem( contact );
                            }
                        }
                    else if ( selected instanceof RosterGroup )
                        {
                        // The me group opens the group chat screen with argument 2; any other
                        // group is given to the group view, with openMode set to 1, before the
                        // view opens.
                        if ( selected != AppState.getMeGroup() )
                            {
                            ViewState.openMode = 1;
                            AppController.getGroupView().setGroup(( RosterGroup ) selected );
                            AppController.getGroupView().open();
                            }
                        else
                            {
                            this.display.showGroupChatScreen( 2 );
                            }
                        }
                    else if ( selected instanceof ShortValue )
                        {
                        // Only value 1, the pending-list row that setCounts adds, sends action 20
                        // with the pending list.
                        switch ((( ShortValue ) selected ).value )
                            {
                            case 1:
                                this.display.sendAction( 20, ( Object ) AppState.getPendingList() );
                                break;
                            default:
                                break;
                            }
                        }
                    else if ( selected instanceof RosterItem )
                        {
                        // A chat row opens only when it sits above the last group header and the
                        // float view's roster items still contain it; otherwise fire does nothing
                        // for it.
                        if ( this.selectedIndex < this.lastGroupIndex )
                            {
                            int contactPos = -1;
                            if (( AppController.getFloatView() != null ) && ( selected != null ))
                                {
                                AppController.getFloatView();
                                contactPos = RosterScreen.getRosterItems().indexOf( selected );
                                }
                            if ( contactPos != -1 )
                                {
                                this.display.openItem( selected );
                                }
                            }
                        }
                    else if ( selected instanceof RosterEntry )
                        {
                        // Makes sure the entry has a laid-out RosterItem, makes it the screen's
                        // selected object, clears the screen's selection and stops the text
                        // scroll, then opens the contact menu for it.
                        final RosterEntry entry = ( RosterEntry ) selected;
                        RosterItem rosterItem = entry.rosterItem;
                        if ( rosterItem == null )
                            {
                            rosterItem = new RosterItem( entry );
                            entry.rosterItem = rosterItem;
                            this.layoutItem( rosterItem );
                            }
                        (( ContactListScreen ) this.screen ).setSelectedObject( rosterItem );
                        (( ContactListScreen ) this.screen ).clearSelection();
                        cancelScrollTimer();
                        (( ContactListScreen ) this.screen ).showContactMenu( rosterItem );
                        }
                    }
                return true;
                }
            }
        return false;
        }

    /**
     * Rebuilds items from AppState.getGroups(), taking the items lock and then the groups lock.
     * Row 0 is always the "Me Area" string that paint draws as the account header. Labels and
     * layouts are computed only for views, chat requests and room states created during this call,
     * unless forceTextUpdate asks for all of them. Afterwards the previous selection is found
     * again by equals, falling back to row 0 when it is gone.
     */
    public final void setCounts( final boolean forceTextUpdate )
        {
        final Object previousSelection = this.selectedItem;
        final Vector groups = AppState.getGroups();
        synchronized ( this.items )
            {
            synchronized ( groups )
                {
                this.items.removeAllElements();
                this.items.addElement( "Me Area" );
                if ( groups.size() > 0 )
                    {
                    this.itemCount = groups.size();
                    for ( int i = 0; i < this.itemCount; i++ )
                        {
                        final AbstractGroup group = ( AbstractGroup ) groups.elementAt( i );
                        // Among RosterGroups only the one equal to the me group is added by this
                        // loop. Its header appears when it is ungrouped or has members, followed
                        // by a pending-list row when there are pending chats; its sorted members
                        // are then added as RosterEntry rows in either case.
                        if ( group instanceof RosterGroup )
                            {
                            final RosterGroup rosterGroup = ( RosterGroup ) group;
                            if ( rosterGroup.equals( AppState.getMeGroup() ))
                                {
                                if ( rosterGroup.isUngrouped() || ( rosterGroup.getMemberCount() > 0 ))
                                    {
                                    this.items.addElement( rosterGroup );
                                    final boolean createdView = rosterGroup.view == null;
                                    if ( createdView )
                                        {
                                        rosterGroup.createView();
                                        }
                                    if ( createdView || forceTextUpdate )
                                        {
                                        this.updateItemText( rosterGroup );
                                        }
                                    final Vector pendingChats = AppState.getPendingList();
                                    if (( pendingChats != null ) && ( pendingChats.size() > 0 ))
                                        {
                                        this.items.addElement( new ShortValue(( short ) 1 ));
                                        }
                                    }
                                final Vector members = rosterGroup.getSortedMembers();
                                if ( members != null )
                                    {
                                    for ( int j = 0; j < members.size(); j++ )
                                        {
                                        final RosterEntry contact = ( RosterEntry ) members.elementAt( j );
                                        RosterItem item = contact.rosterItem;
                                        this.items.addElement( contact );
                                        if ( item == null )
                                            {
                                            // For example, textWidth 200 with a 12-pixel online
                                            // icon and a 16-pixel network icon leaves 200 - 8 - 12
                                            // - 8 - 16 = 156 pixels, cast to short. A name wider
                                            // than that gets a RosterItem, which layoutItem can
                                            // then shorten.
                                            final String withName = contact.name;
                                            final String network = contact.network;
                                            // the name does not fit into the row without a layout
                                            if (( short ) ( this.textWidth - 8 - onlineIcon.getWidth() - 8 - UiHelper.getScaledIcon( network ).getWidth() )
                                                    < this.font.stringWidth( withName ))
                                                {
                                                item = new RosterItem( contact );
                                                contact.rosterItem = item;
                                                }
                                            }
                                        // Any item that exists, new or earlier, gets a chat
                                        // request, and is laid out when the request is new or when
                                        // forced.
                                        if ( item != null )
                                            {
                                            final boolean createdRequest = item.getChatRequest() == null;
                                            if ( createdRequest )
                                                {
                                                item.createChatRequest();
                                                }
                                            if ( createdRequest || forceTextUpdate )
                                                {
                                                this.layoutItem( item );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        else if ( group instanceof ContactGroup )
                            {
                            // A contact group header is followed by the float view's chat rows
                            // (RosterItems and RosterGroups, prepared in the same way) when that
                            // view exists, and then by each room Contact, which gets a RoomState
                            // and its texts the first time it is seen.
                            final ContactGroup contactGroup = ( ContactGroup ) group;
                            this.items.addElement( contactGroup );
                            final boolean createdView = contactGroup.view == null;
                            if ( createdView )
                                {
                                contactGroup.createView();
                                }
                            if ( createdView || forceTextUpdate )
                                {
                                this.updateItemText( contactGroup );
                                }
                            AppController.getInstance();
                            if ( AppController.getFloatView() != null )
                                {
                                AppController.getInstance();
                                AppController.getFloatView();
                                final Vector chatItems = RosterScreen.getRosterItems();
                                if (( chatItems != null ) && ( chatItems.size() > 0 ))
                                    {
                                    for ( int j = 0; j < chatItems.size(); j++ )
                                        {
                                        final Object chatItem = chatItems.elementAt( j );
                                        if ( chatItem instanceof RosterItem )
                                            {
                                            final RosterItem otherRosterItem = ( RosterItem ) chatItem;
                                            final boolean createdRequest = otherRosterItem.getChatRequest() == null;
                                            if ( createdRequest )
                                                {
                                                otherRosterItem.createChatRequest();
                                                }
                                            if ( createdRequest || forceTextUpdate )
                                                {
                                                this.layoutItem( otherRosterItem );
                                                }
                                            this.items.addElement( otherRosterItem );
                                            }
                                        else if ( chatItem instanceof RosterGroup )
                                            {
                                            final AbstractGroup chatGroup = ( RosterGroup ) chatItem;
                                            final boolean createdChatView = chatGroup.view == null;
                                            if ( createdChatView )
                                                {
                                                chatGroup.createView();
                                                }
                                            if ( createdChatView || forceTextUpdate )
                                                {
                                                this.updateItemText( chatGroup );
                                                }
                                            this.items.addElement( chatGroup );
                                            }
                                        }
                                    }
                                }
                            final Vector contacts = contactGroup.contacts;
                            for ( int j = 0; j < contacts.size(); j++ )
                                {
                                final Contact contact = ( Contact ) contacts.elementAt( j );
                                this.items.addElement( contact );
                                final boolean createdState = contact.group == null;
                                if ( createdState )
                                    {
                                    contact.group = new RoomState( contact );
                                    }
                                if ( createdState || forceTextUpdate )
                                    {
                                    this.updateContactText( contact, null, null );
                                    }
                                }
                            }
                        }
                    // maxScroll assumes uniform rows: 30 rows of 20 pixels give 600. It is set
                    // only when there is at least one group.
                    this.maxScroll = this.items.size() * this.rowHeight;
                    }
                this.items.trimToSize();
                AppController.getInstance();
                AppController.repaintCanvas();
                }
            }
        // Selection is restored after both locks are released, because ensureSelectionVisible
        // locks items again.
        if ( previousSelection != null )
            {
            this.selectObject( previousSelection );
            this.ensureSelectionVisible();
            }
        }

    /**
     * Recomputes the header label stored on the group's view. ContactGroup: the cut-down name plus
     * " (n)", where n is the online count plus the float view's unread items; n is also stored as
     * view.count, and paint gives a zero count no kind. DefaultGroup: the cut-down name only.
     * RosterGroup: the name, localized through UiHelper.getNetworkName when flagged, cut to leave
     * room for " (online/members)", for example "Friends (3/10)".
     */
    private void updateItemText( final AbstractGroup group )
        {
        if ( !( group instanceof RosterGroup ))
            {
            if ( group instanceof ContactGroup )
                {
                final ContactGroup contactGroup = ( ContactGroup ) group;
                final String name = truncateText( this.font, this.width - this.x - this.padding2, contactGroup.name );
                int count = contactGroup.countOnline();
                AppController.getInstance();
                Vector chatItems = null;
                if ( AppController.getFloatView() != null )
                    {
                    AppController.getInstance();
                    AppController.getFloatView();
                    chatItems = RosterScreen.getUnreadItems();
                    }
                if ( chatItems != null )
                    {
                    count += chatItems.size();
                    }
                contactGroup.view.count = count;
                final StringBuffer labelSb = new StringBuffer();
                labelSb.append( name );
                labelSb.append( " (" );
                labelSb.append( count );
                labelSb.append( ")" );
                contactGroup.view.text = labelSb.toString();
                return;
                }
            if ( group instanceof DefaultGroup )
                {
                final AbstractGroup textGroup = ( DefaultGroup ) group;
                final String name = truncateText( this.font, this.width - this.x - this.padding2, textGroup.name );
                textGroup.view.text = name;
                }
            return;
            }
        final RosterGroup rosterGroup = ( RosterGroup ) group;
        final StringBuffer gs = new StringBuffer();
        gs.append( " (" );
        gs.append( rosterGroup.getOnlineCount() );
        gs.append( "/" );
        gs.append( rosterGroup.getMemberCount() );
        gs.append( ")" );
        final String countText = gs.toString();
        final int countWidth = this.font.stringWidth( countText );
        String groupName;
        if ( !rosterGroup.hasLocalizedName() )
            {
            groupName = rosterGroup.name;
            }
        else
            {
            groupName = UiHelper.getNetworkName( rosterGroup.name );
            }
        final String text = truncateText( this.font, this.width - this.x - this.padding2 - countWidth, groupName ) + countText;
        rosterGroup.view.text = text;
        }

    /**
     * Sets the room's displayName to its jid, cut to the space right of textX, and its statusLine
     * to the float view's status text when the contact is pending, or to an empty string
     * otherwise; a contact without a RoomState is left as it is.
     */
    public final void updateContactText( final Contact contact, final String status, final String statusText )
        {
        final RoomState roomState = contact.group;
        if ( roomState != null )
            {
            final StringBuffer buffer = new StringBuffer( contact.jid );
            final String nickname = truncateText( this.font, this.width - 4 - this.textX, buffer.toString() );
            contact.group.displayName = nickname;
            if ( contact.pending )
                {
                AppController.getInstance();
                AppController.getFloatView();
                roomState.statusLine = RosterScreen.getContactStatusText( contact );
                return;
                }
            roomState.statusLine = "";
            }
        }

    /**
     * Fills the item's RowLayout for both row styles. desiredWidth keeps room for the presence
     * icon on the right. leftWidth also takes off the status image and is used by unselected rows;
     * rightWidth, used for the selected row's second line, takes off the avatar on large screens.
     * Example: textWidth 200, presence icon 12, status image 16 and avatar 48 give desiredWidth
     * 180, leftWidth 156 and rightWidth 124.
     */
    public final void layoutItem( final RosterItem item )
        {
        if ( item.getChatRequest() == null )
            {
            item.createChatRequest();
            }
        final RowLayout chatRequest = item.getChatRequest();
        final int desiredWidth = this.textWidth - 8 - onlineIcon.getWidth();
        chatRequest.leftWidth = ( short ) ( desiredWidth - 8 - getStatusImage( item ).getWidth() );
        if ( AppState.isLargeScreen() )
            {
            chatRequest.rightWidth = ( short ) ( desiredWidth - 8 - defaultAvatar.getWidth() );
            }
        else
            {
            chatRequest.rightWidth = chatRequest.leftWidth;
            }

        final String fullName = item.getDisplayName();
        chatRequest.fullName = truncateText( this.font, chatRequest.rightWidth, fullName );
        chatRequest.displayName = truncateText( this.font, chatRequest.leftWidth, fullName );

        // The status line shows the trimmed status text, or a localized label when presence is 0,
        // unless the item or its gateway hides status. It gets the space left after displayName
        // and a 4-pixel gap; when that space is no wider than "..." the line is dropped rather
        // than shown as dots alone.
        String statusMessage = item.getStatusText().trim();
        if ( item.getPresence() == 0 )
            {
            statusMessage = AppState.getString(( short ) 756 );
            }
        if ( !statusMessage.equals( "" ) && !item.isStatusHidden() && !item.getGateway().isStatusDisabled() )
            {
            final int statusWidth = chatRequest.leftWidth - this.font.stringWidth( chatRequest.displayName ) - 4;
            if ( statusWidth < this.font.stringWidth( statusMessage ))
                {
                if ( statusWidth > this.font.stringWidth( "..." ))
                    {
                    chatRequest.statusLine = truncateText( this.font, statusWidth, statusMessage );
                    }
                else
                    {
                    chatRequest.statusLine = "";
                    }
                }
            else
                {
                chatRequest.statusLine = statusMessage;
                }
            }
        else
            {
            chatRequest.statusLine = "";
            }

        // Chat-row fields: the icon shows whether there are unread messages, and the name gets
        // textWidth - 9 - icon width pixels, starting at x + 8 + icon width. With unread messages
        // a summary follows the name 4 pixels later and is cut the same way as the status line;
        // otherwise extraText is empty.
        if ( !item.hasUnreadMessages() )
            {
            chatRequest.icon = chatIcon;
            }
        else
            {
            chatRequest.icon = chatUnreadIcon;
            }
        final int iconWidth = chatRequest.icon.getWidth();
        final int nameWidth = this.textWidth - 1 - 8 - iconWidth;
        chatRequest.nameWidth = ( short ) nameWidth;
        chatRequest.nameX = ( short ) ( this.x + 8 + iconWidth );
        chatRequest.nameText = truncateText( this.font, chatRequest.nameWidth, item.getDisplayName() );
        if ( item.hasUnreadMessages() )
            {
            AppController.getInstance();
            AppController.getFloatView();
            final String statusText = RosterScreen.getItemStatusText( item );
            final int summaryWidth = nameWidth - this.font.stringWidth( chatRequest.nameText ) - 4;
            chatRequest.extraX = ( short ) ( chatRequest.nameX + 4 + this.font.stringWidth( chatRequest.nameText ));
            if ( summaryWidth < this.font.stringWidth( statusText ))
                {
                if ( summaryWidth > this.font.stringWidth( "..." ))
                    {
                    chatRequest.extraText = truncateText( this.font, summaryWidth, statusText );
                    return;
                    }
                chatRequest.extraText = "";
                return;
                }
            chatRequest.extraText = statusText;
            return;
            }
        chatRequest.extraText = "";
        }

    /**
     * Scrolls so the end of the list meets the bottom bar; it is used to jump to the last row and
     * when the scrollbar reaches its end. The last row, counted at double height, is treated as
     * visible if its top lies at or below the list top and its bottom within contentHeight, or if
     * it is the only row; in that case scrollY is left alone.
     */
    private void adjustScroll( final boolean endOfList )
        {
        // listEndY is the bottom of all rows at zero scroll plus display.getCanvasWidth() + 1.
        final int listEndY = this.display.getCanvasWidth() + 1 + ( this.y + this.padding + this.items.size() * this.rowHeight );
        final int viewportHeight = this.bottomLimit - this.topOffset - 2;
        final int lastIndex = this.items.size() - 1;
        final int listTop = this.y + this.padding;
        boolean lastItemVisible = false;
        int adjustedTop;
        if ( this.scrollY != 0 )
            {
            adjustedTop = this.scrollY;
            }
        else
            {
            adjustedTop = -( this.y + this.padding );
            }
        final int lastItemTop = listTop + adjustedTop + lastIndex * this.rowHeight;
        final int lastItemHeight = this.rowHeight << 1;
        if ((( lastItemTop >= this.y + this.padding ) && ( lastItemTop + lastItemHeight <= this.contentHeight )) || ( lastIndex == 0 ))
            {
            lastItemVisible = true;
            }
        if ( !lastItemVisible )
            {
            // When the rows reach past the viewport, scrollY becomes the display height minus the
            // bottom bar minus listEndY, a negative offset that brings the end into view: a
            // 320-pixel display, a 40-pixel bar and listEndY 500 give -220, then 10 more below.
            if ( listEndY > viewportHeight )
                {
                this.scrollY = AppController.getDisplayHeight() - this.screen.getBottomBarHeight() - listEndY;
                if ( this.selectedItem instanceof StatusMessage )
                    {
                    this.scrollY -= 10;
                    }
                }
            else
                {
                this.scrollY = 0;
                }
            this.scrollY -= 10;
            }
        // The scrollbar is always put at its end: with maxScroll 600 and contentHeight 260 this is
        // -343.
        this.scrollAdjust = -( this.maxScroll - this.contentHeight + 3 );
        if ( endOfList )
            {
            this.selectedIndex = this.items.size() - 1;
            this.selectedItem = this.items.elementAt( this.selectedIndex );
            }
        }

    /**
     * Brings the selected row into view after the list or the selection changed. Index 0 or below
     * goes to the top and selects row 0; an index past the end jumps to the last row. Otherwise
     * only group headers, roster entries and status messages are scrolled to; then the list is
     * pinned to its end when the last row is selected and neither end shows, or to the top when
     * row 0 shows.
     */
    public final void ensureSelectionVisible()
        {
        synchronized ( this.items )
            {
            if ( this.selectedIndex > 0 )
                {
                if (( this.selectedIndex > 0 ) && ( this.selectedIndex > this.items.size() - 1 ))
                    {
                    this.adjustScroll( true );
                    }
                else
                    {
                    if ( !this.isVisible( this.selectedIndex )
                            && (( this.selectedItem instanceof RosterGroup ) || ( this.selectedItem instanceof RosterEntry ) || ( this.selectedItem instanceof StatusMessage )))
                        {
                        // A row below the view is lifted so its bottom sits at contentHeight; a
                        // row above is pulled down so its top sits at y. Entries and status
                        // messages count double, as they are drawn when selected. Example: itemTop
                        // 300 with a 40-pixel selected entry and contentHeight 280 gives scrollY
                        // -= 60.
                        final int itemTop = this.y + this.scrollY + this.selectedIndex * this.rowHeight;
                        int selectedRowHeight = this.rowHeight;
                        if (( this.selectedItem instanceof RosterEntry ) || ( this.selectedItem instanceof StatusMessage ))
                            {
                            selectedRowHeight = this.rowHeight << 1;
                            }
                        if ( itemTop >= 0 )
                            {
                            this.scrollY -= itemTop + selectedRowHeight - this.contentHeight;
                            if ( this.selectedItem instanceof StatusMessage )
                                {
                                this.scrollY -= 10;
                                }
                            // scrollAdjust is set from the row index; the last row gets the same
                            // end value adjustScroll uses.
                            this.scrollAdjust = -( this.savedRowHeight * this.selectedIndex );
                            if ( this.selectedIndex == this.items.size() - 1 )
                                {
                                this.scrollAdjust = -( this.maxScroll - this.contentHeight + 3 );
                                }
                            }
                        else
                            {
                            this.scrollY += -itemTop + this.y;
                            this.scrollAdjust = this.savedRowHeight * this.selectedIndex;
                            if ( this.selectedIndex == 0 )
                                {
                                this.scrollAdjust = 0;
                                }
                            }
                        }
                    // When the last row is selected and neither end shows, scrollY is set so that
                    // the last row's bottom lines up with y + contentHeight.
                    if ( !this.isVisible( 0 ) && !this.isVisible( this.items.size() - 1 ) && ( this.selectedIndex == this.items.size() - 1 ))
                        {
                        final int lastItemTop = this.y + this.scrollY + ( this.items.size() - 1 ) * this.rowHeight;
                        int lastItemHeight = this.rowHeight;
                        if ( this.selectedItem instanceof RosterEntry )
                            {
                            lastItemHeight = this.rowHeight << 1;
                            }
                        this.scrollY = this.y + this.contentHeight - lastItemTop - lastItemHeight + this.scrollY;
                        }
                    else if ( this.isVisible( 0 ))
                        {
                        this.scrollY = 0;
                        }
                    }
                }
            else
                {
                this.resetToStart( true );
                }
            }
        }

    /**
     * Judges a row by arithmetic, assuming uniform rows and double height for the selected one: it
     * is visible when its top is at or below y + padding and its bottom is at or above
     * contentHeight. Example: y 0, padding 1, rowHeight 20, scrollY -40, unselected index 5: top
     * 61, bottom 81, so it is visible only if contentHeight is at least 81.
     */
    private boolean isVisible( final int index )
        {
        int topY = this.y + this.padding + this.scrollY + index * this.rowHeight;
        // A selected last row with no scroll is measured y + padding higher.
        if (( this.selectedIndex == index ) && ( index == this.items.size() - 1 ) && ( this.scrollY == 0 ))
            {
            topY -= this.y + this.padding;
            }
        int itemHeight = this.rowHeight;
        if ( index == this.selectedIndex )
            {
            itemHeight = this.rowHeight << 1;
            }
        if (( topY >= this.y + this.padding ) && ( topY + itemHeight <= this.contentHeight ))
            {
            return true;
            }
        return false;
        }

    /**
     * Looks an object up among the rows, trying a RosterEntry's RosterItem first because the entry
     * may be shown as a chat row. An object that is not found selects row 0, so items must not be
     * empty in that case.
     */
    public final void selectObject( final Object object )
        {
        if ( this.items != null )
            {
            int index = -1;
            if ( object instanceof RosterEntry )
                {
                final RosterItem rosterItem = (( RosterEntry ) object ).rosterItem;
                index = this.items.indexOf( rosterItem );
                }
            if ( index == -1 )
                {
                index = this.items.indexOf( object );
                }
            final int size = this.items.size();
            if (( index < 0 ) || ( index > size - 1 ))
                {
                if ( index >= 0 )
                    {
                    this.selectedIndex = size - 1;
                    this.selectedItem = this.items.elementAt( this.selectedIndex );
                    return;
                    }
                // not found, fall back to the top of the list
                this.selectedIndex = 0;
                this.selectedItem = this.items.elementAt( this.selectedIndex );
                return;
                }
            this.selectedItem = object;
            this.selectedIndex = index;
            }
        }

    /**
     * Indexes outside the list are ignored and leave the selection as it was.
     */
    public final synchronized void setSelectedIndex( final int selectedIndex )
        {
        if (( this.items != null ) && ( selectedIndex >= 0 ) && ( selectedIndex < this.items.size() ))
            {
            this.selectedIndex = selectedIndex;
            this.selectedItem = this.items.elementAt( this.selectedIndex );
            }
        }

    /**
     * Scrolls to the top and sets the scrollbar to 0; selecting the first item reads row 0, so the
     * list must not be empty.
     */
    public final void resetToStart( final boolean selectFirstItem )
        {
        this.scrollY = 0;
        this.scrollAdjust = 0;
        if ( selectFirstItem )
            {
            this.selectedIndex = 0;
            this.selectedItem = this.items.elementAt( this.selectedIndex );
            }
        }

    /**
     * Starts from a new vector and rebuilds every label with forceTextUpdate, then selects row 0
     * at the top whatever setCounts restored. maxScroll is set again here because setCounts only
     * sets it when there are groups.
     */
    public final void rebuildList()
        {
        this.items = new Vector();
        this.setCounts( true );
        if ( this.items.size() > 0 )
            {
            this.scrollY = 0;
            this.selectedIndex = 0;
            this.selectedItem = this.items.elementAt( 0 );
            }
        this.maxScroll = this.items.size() * this.rowHeight;
        }

    /**
     * Sets marqueeOffset to 0 and stops any running scroll. It starts TextScrollTask (first run
     * after 1000 ms, then every 25 ms) only for a selected RosterEntry below the last group header
     * whose item's second line is wider than rightWidth.
     */
    private void startScrollTimer()
        {
        marqueeOffset = 0;
        cancelScrollTimer();
        if (( this.selectedIndex != -1 ) && ( this.items.elementAt( this.selectedIndex ) instanceof RosterEntry ) && ( this.selectedIndex > this.lastGroupIndex ))
            {
            final RosterItem rosterItem = (( RosterEntry ) this.items.elementAt( this.selectedIndex )).rosterItem;
            if ( rosterItem != null )
                {
                final String rightText = rosterItem.getChatRequest().getName( true );
                if ( this.font.stringWidth( rightText ) > rosterItem.getChatRequest().rightWidth )
                    {
                    if ( scrollTimer != null )
                        {
                        scrollTimer = null;
                        }
                    scrollTimer = new Timer();
                    final TextScrollTask scrollTask = new TextScrollTask( this );
                    scrollTimer.schedule( scrollTask, 1000, 25 );
                    }
                }
            }
        }

    /**
     * Splits text into lines that fit pixel widths: the first line is limited by firstLineWidth
     * and the rest by lineWidth. Text that fits and has no newline, text of one character or less,
     * and zero or negative widths all come back as a one-element array. With newlines, each
     * newline-separated piece is wrapped on its own, and firstLineWidth applies only to the first
     * piece.
     */
    public static String[] wrapText( final String text, final Font font, int firstLineWidth, final int lineWidth, final boolean breakOnWordBoundary )
        {
        if (( firstLineWidth > 0 ) && ( lineWidth > 0 ))
            {
            final boolean textContainsReturn = text.indexOf( '\n' ) != -1;
            if ((( font.stringWidth( text ) <= firstLineWidth ) && !textContainsReturn ) || ( text.length() <= 1 ))
                {
                return new String[]
                    {
                    text
                    };
                }
            final Vector lines = new Vector();
            if ( textContainsReturn )
                {
                int nextLineStartAt = 0;
                final char[] textChars = text.toCharArray();
                for ( int i = 0; i < textChars.length; i++ )
                    {
                    // A piece ends before each newline, which is left out, or at the last
                    // character, which is kept.
                    if (( textChars[ i ] == '\n' ) || ( i == textChars.length - 1 ))
                        {
                        String substring;
                        if ( i != textChars.length - 1 )
                            {
                            substring = new String( textChars, nextLineStartAt, i - nextLineStartAt );
                            }
                        else
                            {
                            substring = new String( textChars, nextLineStartAt, i + 1 - nextLineStartAt );
                            }
                        if ( font.stringWidth( substring ) > firstLineWidth )
                            {
                            wrapInto( substring, font, firstLineWidth, lineWidth, lines, breakOnWordBoundary );
                            }
                        else
                            {
                            lines.addElement( substring );
                            }
                        nextLineStartAt = i + 1;
                        firstLineWidth = lineWidth;
                        }
                    }
                }
            else
                {
                wrapInto( text, font, firstLineWidth, lineWidth, lines, breakOnWordBoundary );
                }
            final String[] finalResult = new String[ lines.size() ];
            lines.copyInto( finalResult );
            return finalResult;
            }
        return new String[]
            {
            text
            };
        }

    /**
     * Measures one character at a time, adds each finished line to outputVector and always adds
     * the remainder at the end, even if it is empty. Spaces count as break points only when
     * breakOnWordBoundary is set; tabs always do. lastWordBoundary takes nextBoundary at the end
     * of each pass, so a boundary found at one character can be used from the next.
     */
    private static void wrapInto( final String text, final Font font, int firstLineWidth, final int lineWidth, final Vector outputVector, final boolean breakOnWordBoundary )
        {
        int i = 0;
        int boundaryWidth = 0;
        int lastWordBoundary = -1;
        int nextLineStartsAt = 0;
        int accumulatedW = 0;
        final char[] characters = text.toCharArray();
        while ( i < characters.length )
            {
            final char currentChar = characters[ i ];
            accumulatedW += font.charWidth( currentChar );
            int nextBoundary;
            if ( currentChar != '\n' )
                {
                // A character that pushes the width past the limit ends a line, except at index 0,
                // so a line always keeps at least its first character.
                if (( accumulatedW > firstLineWidth ) && ( i > 0 ))
                    {
                    if (( currentChar != ' ' ) && ( currentChar != '\t' ))
                        {
                        if ( lastWordBoundary == -1 )
                            {
                            // no word boundary on this line, break inside the word
                            if ( i > nextLineStartsAt + 1 )
                                {
                                // Stepping back one character, when the line has more than one,
                                // ends the line before the character just ahead of the overflow,
                                // and that character starts the next line. Example: line start 0,
                                // overflow at i 10: the line is characters 0 to 8 and the next
                                // starts at 9.
                                i--;
                                }
                            accumulatedW = 0;
                            outputVector.addElement( new String( characters, nextLineStartsAt, i - nextLineStartsAt ));
                            nextBoundary = lastWordBoundary;
                            firstLineWidth = lineWidth;
                            nextLineStartsAt = i;
                            }
                        else
                            {
                            // With a remembered space, the line ends just before it and the next
                            // starts just after it; the width measured up to and including the
                            // space is taken off, so accumulatedW keeps only the word carried
                            // over. Example: "ab cd" overflowing at 'd', with the boundary at
                            // index 2, gives "ab" and goes on from index 3.
                            outputVector.addElement( new String( characters, nextLineStartsAt, lastWordBoundary - nextLineStartsAt ));
                            firstLineWidth = lineWidth;
                            accumulatedW -= boundaryWidth;
                            nextBoundary = -1;
                            nextLineStartsAt = lastWordBoundary + 1;
                            }
                        }
                    else
                        {
                        // An overflowing space or tab ends the line at that character and is
                        // dropped.
                        outputVector.addElement( new String( characters, nextLineStartsAt, i - nextLineStartsAt ));
                        nextLineStartsAt = i + 1;
                        i = nextLineStartsAt;
                        firstLineWidth = lineWidth;
                        accumulatedW = 0;
                        nextBoundary = -1;
                        }
                    }
                else if (( breakOnWordBoundary && ( currentChar == ' ' )) || ( currentChar == '\t' ))
                    {
                    nextBoundary = i;
                    boundaryWidth = accumulatedW;
                    }
                else
                    {
                    nextBoundary = lastWordBoundary;
                    }
                }
            else
                {
                // A newline closes the line in progress whatever its width.
                outputVector.addElement( new String( characters, nextLineStartsAt, i - nextLineStartsAt ));
                accumulatedW = 0;
                nextLineStartsAt = i + 1;
                i = nextLineStartsAt;
                nextBoundary = -1;
                firstLineWidth = lineWidth;
                }
            i++;
            lastWordBoundary = nextBoundary;
            }
        outputVector.addElement( new String( characters, nextLineStartsAt, characters.length - nextLineStartsAt ));
        }

    /**
     * Accepts day, month and year strings as a real day that is not in the future. All must parse,
     * day and month must be positive, the year at least 1900, and the day within the month's
     * length, with February given 29 days in leap years (divisible by 4, except century years not
     * divisible by 400). A month above 12 indexes past the table, and that exception, like any
     * parse failure, makes the result false.
     */
    public static boolean isValidDate( final String day, final String month, final String year )
        {
        boolean isValid = true;
        final Calendar cal = Calendar.getInstance();
        try
            {
            final int valueDay = Integer.parseInt( day );
            final int valueMonth = Integer.parseInt( month );
            final int valueYear = Integer.parseInt( year );
            if (( valueDay <= 0 ) || ( valueMonth <= 0 ) || ( valueYear < 1900 ))
                {
                isValid = false;
                }
            cal.set( Calendar.YEAR, valueYear );
            cal.set( Calendar.DATE, valueDay );
            cal.set( Calendar.MONTH, valueMonth - 1 );
            if ( isValid )
                {
                final int[] daysPerMonth = new int[]
                    {
                    31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
                    };
                final boolean leapYear = (( valueYear % 4 ) == 0 ) && ((( valueYear % 100 ) != 0 ) || (( valueYear % 400 ) == 0 ));
                daysPerMonth[ 1 ] = daysPerMonth[ 1 ] + ( leapYear ? 1 : 0 );
                if ( valueDay > daysPerMonth[ valueMonth - 1 ] )
                    {
                    isValid = false;
                    }
                }
            // Only year, month and day are set on a Calendar holding the current time, so today
            // passes and any later day fails.
            if ( isValid && ( cal.getTime().getTime() > new Date().getTime() ))
                {
                return false;
                }
            return isValid;
            }
        catch ( final Exception e )
            {
            return false;
            }
        }

    /**
     * Reads fixed positions from a timestamp shaped like yyyy-mm-dd?hh:mm (year 0-3, month 5-6,
     * day 8-9, hour 11-12, minute 14-15) and returns {dd-mm-yyyy, hh:mm} shifted by the default
     * zone. Seconds and milliseconds keep the current time's values. On any exception, the same
     * fields are returned in the same layout without conversion.
     */
    public static String[] parseDateTime( final String reformat )
        {
        final String[] result = new String[ 2 ];
        try
            {
            final String year = reformat.substring( 0, 4 );
            final String month = reformat.substring( 5, 7 );
            final String day = reformat.substring( 8, 10 );
            final String hour = reformat.substring( 11, 13 );
            final String min = reformat.substring( 14, 16 );
            final String[] parts =
                {
                day, month, year, hour, min
                };
            final int dayOfMonth = Integer.parseInt( parts[ 0 ] );
            final int monthOfYear = Integer.parseInt( parts[ 1 ] ) - 1;
            final int yearNum = Integer.parseInt( parts[ 2 ] );
            final int hourOfDay = Integer.parseInt( parts[ 3 ] );
            final int minutesInHour = Integer.parseInt( parts[ 4 ] );

            final Calendar cal = Calendar.getInstance();
            cal.set( Calendar.DATE, dayOfMonth );
            cal.set( Calendar.MONTH, monthOfYear );
            cal.set( Calendar.YEAR, yearNum );
            cal.set( Calendar.HOUR_OF_DAY, hourOfDay );
            cal.set( Calendar.MINUTE, minutesInHour );

            // convert from UTC to local time
            long localTime = cal.getTime().getTime() + TimeZone.getDefault().getRawOffset();
            // When the default zone uses daylight time and its offset for that wall-clock time
            // differs from the raw offset, one more hour is added; the offset is asked for with
            // era 1 and milliseconds into the day, (hour * 60 + minute) * 60000.
            if ( TimeZone.getDefault().useDaylightTime()
                    && ( TimeZone.getDefault().getOffset( 1, yearNum, monthOfYear, dayOfMonth, cal.get( Calendar.DAY_OF_WEEK ),
                            ( hourOfDay * 60 + minutesInHour ) * 60000 ) != TimeZone.getDefault().getRawOffset() ))
                {
                localTime += 3600000L;
                }
            cal.setTime( new Date( localTime ));
            final int dayLocal = cal.get( Calendar.DATE );
            final int monthLocal = cal.get( Calendar.MONTH ) + 1;
            final int hourLocal = cal.get( Calendar.HOUR_OF_DAY );
            final int minuteLocal = cal.get( Calendar.MINUTE );

            // Day, month, hour and minute are padded to two digits; the year is not padded.
            String strDate = "" + dayLocal;
            if ( dayLocal < 10 )
                {
                strDate = "0" + strDate;
                }
            String strMonth = "" + monthLocal;
            if ( monthLocal < 10 )
                {
                strMonth = "0" + strMonth;
                }
            String strHour = "" + hourLocal;
            if ( hourLocal < 10 )
                {
                strHour = "0" + strHour;
                }
            String strMin = "" + minuteLocal;
            if ( minuteLocal < 10 )
                {
                strMin = "0" + strMin;
                }
            result[ 0 ] = strDate + "-" + strMonth + "-" + cal.get( Calendar.YEAR );
            result[ 1 ] = strHour + ":" + strMin;
            return result;
            }
        catch ( final Exception e )
            {
            final String year = reformat.substring( 0, 4 );
            final String month = reformat.substring( 5, 7 );
            final String day = reformat.substring( 8, 10 );
            result[ 0 ] = day + "-" + month + "-" + year;
            final String hour = reformat.substring( 11, 13 );
            final String min = reformat.substring( 14, 16 );
            result[ 1 ] = hour + ":" + min;
            return result;
            }
        }

    /**
     * Formats a millisecond time in the default zone as yyyymmddThh:mm with two-digit fields;
     * extractTime reads the hours and minutes back from positions 9 and 12, and reformatDate takes
     * its first eight characters.
     */
    public static String formatIsoDateTime( final long eTime )
        {
        final Calendar myCal = Calendar.getInstance();
        myCal.setTime( new Date( eTime ));
        String day = String.valueOf( myCal.get( Calendar.DATE ));
        if ( day.length() == 1 )
            {
            day = "0" + day;
            }
        String month = String.valueOf( myCal.get( Calendar.MONTH ) + 1 );
        if ( month.length() == 1 )
            {
            month = "0" + month;
            }
        final String year = String.valueOf( myCal.get( Calendar.YEAR ));
        String hours = String.valueOf( myCal.get( Calendar.HOUR_OF_DAY ));
        if ( hours.length() == 1 )
            {
            hours = "0" + hours;
            }
        String minutes = String.valueOf( myCal.get( Calendar.MINUTE ));
        if ( minutes.length() == 1 )
            {
            minutes = "0" + minutes;
            }
        return year + month + day + "T" + hours + ":" + minutes;
        }

    /**
     * Same fields as formatIsoDateTime, written as dd-mm-yyyy.
     */
    public static String formatDate( final long eTime )
        {
        final Calendar myCal = Calendar.getInstance();
        myCal.setTime( new Date( eTime ));
        String day = String.valueOf( myCal.get( Calendar.DATE ));
        if ( day.length() == 1 )
            {
            day = "0" + day;
            }
        String month = String.valueOf( myCal.get( Calendar.MONTH ) + 1 );
        if ( month.length() == 1 )
            {
            month = "0" + month;
            }
        final String year = String.valueOf( myCal.get( Calendar.YEAR ));
        return day + "-" + month + "-" + year;
        }

    /**
     * 24-hour hh:mm in the default zone.
     */
    public static String formatTime( final long eTime )
        {
        final Calendar myCal = Calendar.getInstance();
        myCal.setTime( new Date( eTime ));
        String hours = String.valueOf( myCal.get( Calendar.HOUR_OF_DAY ));
        if ( hours.length() == 1 )
            {
            hours = "0" + hours;
            }
        String minutes = String.valueOf( myCal.get( Calendar.MINUTE ));
        if ( minutes.length() == 1 )
            {
            minutes = "0" + minutes;
            }
        return hours + ":" + minutes;
        }

    /**
     * Turns a number into a major.minor string by padding it to at least four digits and cutting
     * it three digits from the end. Examples: 5 has one digit and gives "0.0"; 123 pads to "0123"
     * and gives "0.1"; 1234 gives "1.2"; 12345 gives "12.3". The last two digits are never shown.
     */
    public static String formatVersion( final int versionNumber )
        {
        String versionText = String.valueOf( versionNumber );
        final int nVersion = versionText.length();
        if ( nVersion < 2 )
            {
            return "0.0";
            }
        if ( nVersion < 4 )
            {
            for ( int count = 0; count < 4 - nVersion; count++ )
                {
                versionText = "0" + versionText;
                }
            }
        final int usedLength = versionText.length() - 3;
        return versionText.substring( 0, usedLength ) + "." + versionText.substring( usedLength, usedLength + 1 );
        }

    /**
     * Replaces the five XML special characters with entity references, rebuilding the string at
     * each hit and moving the index past the new entity, so the entity's own '&' is not escaped
     * again. Example: "a<b" becomes "a&lt;b"; i goes from 1 to 4 and then 5, the 'b'. Null or
     * empty input comes back unchanged.
     */
    public static String escapeXml( String supplyString )
        {
        if (( supplyString != null ) && ( supplyString.length() > 0 ))
            {
            for ( int i = 0; i < supplyString.length(); i++ )
                {
                final char currentChar = supplyString.charAt( i );
                String replaceString = null;
                switch ( currentChar )
                    {
                    case '"':
                        replaceString = "&quot;";
                        break;
                    case '&':
                        replaceString = "&amp;";
                        break;
                    case '\'':
                        replaceString = "&apos;";
                        break;
                    case '<':
                        replaceString = "&lt;";
                        break;
                    case '>':
                        replaceString = "&gt;";
                        break;
                    default:
                        break;
                    }
                if ( replaceString != null )
                    {
                    String temp = supplyString.substring( 0, i ) + replaceString;
                    if ( i < supplyString.length() - 1 )
                        {
                        temp = temp + supplyString.substring( i + 1 );
                        }
                    // move the index past the replacement
                    i = i + replaceString.length() - 1;
                    supplyString = temp;
                    }
                }
            }
        return supplyString;
        }

    /**
     * Replaces each entity in turn, every occurrence of one before moving to the next; &amp; is
     * handled after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and not "<". Null or empty input
     * comes back unchanged.
     */
    public static String unescapeXml( final String supplyString )
        {
        if (( supplyString != null ) && ( supplyString.length() > 0 ))
            {
            String replacementString = supplyString;
            int index;
            while (( index = replacementString.indexOf( "&lt;" )) != -1 )
                {
                replacementString = replacementString.substring( 0, index ) + "<" + replacementString.substring( index + 4 );
                }
            while (( index = replacementString.indexOf( "&gt;" )) != -1 )
                {
                replacementString = replacementString.substring( 0, index ) + ">" + replacementString.substring( index + 4 );
                }
            while (( index = replacementString.indexOf( "&amp;" )) != -1 )
                {
                replacementString = replacementString.substring( 0, index ) + "&" + replacementString.substring( index + 5 );
                }
            while (( index = replacementString.indexOf( "&apos;" )) != -1 )
                {
                replacementString = replacementString.substring( 0, index ) + "'" + replacementString.substring( index + 6 );
                }
            while (( index = replacementString.indexOf( "&quot;" )) != -1 )
                {
                replacementString = replacementString.substring( 0, index ) + "\"" + replacementString.substring( index + 6 );
                }
            return replacementString;
            }
        return supplyString;
        }

    /**
     * Only a leading '+' is percent-encoded: "+123" becomes "%2B123"; a plus sign anywhere else
     * stays.
     */
    public static String encodePlus( final String original )
        {
        if ( original.startsWith( "+" ))
            {
            return "%2B" + original.substring( 1 );
            }
        return original;
        }

    public static String ensureHttpPrefix( final String url )
        {
        final String urlL = url.toLowerCase();
        if ( urlL.indexOf( "http://" ) == -1 )
            {
            return "http://" + url;
            }
        return url;
        }

    /**
     * Reads hours from positions 9-10 and minutes from 12-13, the layout formatIsoDateTime writes.
     */
    public static String extractTime( final String timestamp )
        {
        final String hours = timestamp.substring( 9, 11 );
        final String minutes = timestamp.substring( 12, 14 );
        return hours + ":" + minutes;
        }

    /*
     * Takes a date in the format yyyymmdd and returns it as dd-mm-yyyy.
     */
    public static String reformatDate( final String forReformat )
        {
        final String year = forReformat.substring( 0, 4 );
        final String month = forReformat.substring( 4, 6 );
        final String day = forReformat.substring( 6, 8 );
        return day + "-" + month + "-" + year;
        }

    /**
     * Integer division drops the remainder: 1999 ms gives "1".
     */
    public static String toSeconds( final long millisecondsValue )
        {
        final int seconds = ( int ) ( millisecondsValue / 1000 );
        return "" + seconds;
        }

    /**
     * Null input gives null; an empty array gives an empty string.
     */
    public static String joinStrings( final String[] strings )
        {
        if ( strings != null )
            {
            final StringBuffer buffer = new StringBuffer();
            for ( int i = 0; i < strings.length; i++ )
                {
                buffer.append( strings[ i ] );
                }
            return buffer.toString();
            }
        return null;
        }

    /**
     * Returns the text unchanged when it fits. Otherwise it wraps the text to fillWidth minus the
     * width of "..." with breaks at spaces turned off, and returns the first line plus "..."; with
     * fillWidth 60 and a 9-pixel "..." the kept prefix fits in 51 pixels.
     */
    public static String truncateText( final Font font, final int fillWidth, final String modifiable )
        {
        if ( font.stringWidth( modifiable ) > fillWidth )
            {
            final int pointsWidth = font.stringWidth( "..." );
            final String[] strings = wrapText( modifiable, font, fillWidth - pointsWidth, fillWidth - pointsWidth, false );
            return strings[ 0 ] + "...";
            }
        return modifiable;
        }

    /**
     * Keeps 16 pixels of the width free before cutting the text.
     */
    public static String buildTitle( final Font font, final int width, final String text )
        {
        return truncateText( font, width - 16, text );
        }

    /**
     * Blank or null text gives an empty string; otherwise the first character, upper-cased.
     */
    public static String firstLetter( final String text )
        {
        return isBlank( text ) ? "" : text.substring( 0, 1 ).toUpperCase();
        }

    /**
     * Fills the header with an orange bar and centres the menu text, white, on the baseline
     * stringHeight + 1; a null menu uses localized string 0. In offline mode, and only when
     * AppController.showLockIcon is set, lockImg (or unlockImg when lockImg is null) is drawn at
     * the header centre.
     */
    public static void drawHeader( final MirroredGraphics g, final int width, final int height, final int stringHeight, String menu, final Font font,
                                   final Image image, final Image lockImg, final Image unlockImg )
        {
        UiHelper.drawOrangeBarRows( g, 0, 0, width, height );
        g.setColor( 16777215 );
        g.setFont( font );
        if ( menu == null )
            {
            menu = AppState.getString(( short ) 0 );
            }
        g.drawText( menu, width / 2, stringHeight + 1, Graphics.BASELINE | Graphics.HCENTER );
        font.stringWidth( menu );
        if ( AppController.offlineMode )
            {
            Image lockImageToDraw;
            if ( lockImg == null )
                {
                lockImageToDraw = unlockImg;
                }
            else
                {
                lockImageToDraw = lockImg;
                }
            final int lockY = height / 2;
            final int lockX = width / 2;
            if ( AppController.showLockIcon && ( lockImageToDraw != null ))
                {
                g.drawImage( lockImageToDraw, lockX, lockY, Graphics.HCENTER | Graphics.VCENTER );
                }
            }
        }

    /**
     * Resizes to width2 while keeping the aspect ratio, by drawing the source once per target
     * pixel through a 1 by 1 clip offset so source pixel (x * width / width2) lands at x. Example:
     * 100 to 50 pixels wide puts source column 20 at column 10; a 60-pixel height becomes 30. The
     * result is an immutable copy.
     */
    public static Image scaleImage( final Image image, final int width2 )
        {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int width2Height = width2 * height / width;
        final Image img2 = Image.createImage( width2, width2Height );
        final Graphics g = img2.getGraphics();
        for ( int y = 0; y < width2Height; y++ )
            {
            for ( int x = 0; x < width2; x++ )
                {
                g.setClip( x, y, 1, 1 );
                g.drawImage( image, x - x * width / width2, y - y * height / width2Height, 20 );
                }
            }
        return Image.createImage( img2 );
        }

    /**
     * Replaces each pixel's colour with the mean of its red, green and blue while keeping the
     * alpha byte: 0xFF336699 gives (51 + 102 + 153) / 3 = 102, so 0xFF666666. The new image is
     * built with alpha processing on.
     */
    public static Image toGrayscale( final Image bmp )
        {
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        final int size = w * h;
        final int[] arr = new int[ size ];
        bmp.getRGB( arr, 0, w, 0, 0, w, h );
        for ( int i = 0; i < size; i++ )
            {
            final int c = arr[ i ];
            final int grey = ((( c >> 16 ) & 0xff ) + (( c >> 8 ) & 0xff ) + ( c & 0xff )) / 3;
            arr[ i ] = ( c & ~0xffffff ) + ( grey << 16 ) + ( grey << 8 ) + grey;
            }
        return Image.createRGBImage( arr, w, h, true );
        }

    /**
     * Keeps entries that are not the own jid (compared without case), have a RosterItem, and whose
     * item status is 2. With a status array, an entry must also match at least one of its values;
     * a null array lets all such entries through.
     */
    public static Vector filterOnline( final Vector roster, final boolean blank, final String[] status, final boolean showMe )
        {
        final Vector filteredRoster = new Vector();
        final String ownJid = AppState.getOwnJid();
        final int size = roster.size();
        for ( int i = 0; i < size; i++ )
            {
            final RosterEntry entry = ( RosterEntry ) roster.elementAt( i );
            final RosterItem rosterItem = entry.rosterItem;
            if ( !entry.jid.toLowerCase().equals( ownJid.toLowerCase() ) && ( rosterItem != null ) && ( rosterItem.status == 2 ))
                {
                if ( status != null )
                    {
                    for ( int j = 0; j < status.length; j++ )
                        {
                        if ( rosterItem.matchesStatus( status[ j ] ))
                            {
                            filteredRoster.addElement( entry );
                            break;
                            }
                        }
                    continue;
                    }
                filteredRoster.addElement( entry );
                }
            }
        return filteredRoster;
        }

    /**
     * Lays out one changed item again and refreshes every RosterGroup label, creating missing
     * views, without rebuilding items.
     */
    public final void onItemUpdated( final RosterItem item )
        {
        if ( item.getChatRequest() == null )
            {
            item.createChatRequest();
            }
        this.layoutItem( item );
        final Vector groups = AppState.getGroups();
        synchronized ( groups )
            {
            for ( int i = 0; i < groups.size(); i++ )
                {
                final AbstractGroup group = ( AbstractGroup ) groups.elementAt( i );
                if ( group.view == null )
                    {
                    group.createView();
                    }
                if ( group instanceof RosterGroup )
                    {
                    this.updateItemText(( RosterGroup ) group );
                    }
                }
            }
        }

    /**
     * Returns null for indexes at or past the end.
     */
    public final synchronized Object getItem( final int i )
        {
        if (( this.items != null ) && ( i < this.items.size() ))
            {
            return this.items.elementAt( i );
            }
        return null;
        }

    public final int getItemCount()
        {
        if ( this.items != null )
            {
            return this.items.size();
            }
        return 0;
        }

    /**
     * True only for strings longer than eight characters.
     */
    public static boolean isLongString( final String text )
        {
        if (( text != null ) && ( text.length() > 8 ))
            {
            return true;
            }
        return false;
        }

    public static boolean isValidEmail( final String email )
        {
        if (( email != null ) && !email.trim().equals( "" ) && ( email.trim().indexOf( " " ) == -1 ))
            {
            final int atIndex = email.indexOf( "@" );
            if ( atIndex != -1 )
                {
                final String domain = email.substring( atIndex + 1 ).trim();
                final String user = email.substring( 0, atIndex ).trim();
                if (( domain != null ) && ( user != null ) && ( domain.length() != 0 ) && ( user.length() != 0 )
                        && ( domain.indexOf( "@" ) == -1 ) && ( domain.indexOf( "." ) != -1 )
                        && ( domain.charAt( 0 ) != '.' ) && !domain.endsWith( "." ))
                    {
                    return true;
                    }
                }
            }
        return false;
        }

    /**
     * Allows letters, digits and - _ . ! ~ * ( ) = + $ , only; an empty string returns true.
     */
    public static boolean isUnreservedOnly( final String text )
        {
        for ( int i = 0; i < text.length(); i++ )
            {
            final char chr = text.charAt( i );
            if ((( chr < '0' ) || ( chr > '9' )) && (( chr < 'A' ) || ( chr > 'Z' )) && (( chr < 'a' ) || ( chr > 'z' ))
                    && ( chr != '-' ) && ( chr != '_' ) && ( chr != '.' ) && ( chr != '!' ) && ( chr != '~' )
                    && ( chr != '*' ) && ( chr != '(' ) && ( chr != ')' ) && ( chr != '=' ) && ( chr != '+' )
                    && ( chr != '$' ) && ( chr != ',' ))
                {
                return false;
                }
            }
        return true;
        }

    /**
     * Rejects space, quote marks, '&', '/', ':', '<', '>' and '@'; an empty string returns true.
     */
    public static boolean hasNoSpecialChars( final String text )
        {
        for ( int i = 0; i < text.length(); i++ )
            {
            final char chr = text.charAt( i );
            if (( chr == ' ' ) || ( chr == '"' ) || ( chr == '&' ) || ( chr == '\'' ) || ( chr == '/' ) || ( chr == ':' )
                    || ( chr == '<' ) || ( chr == '>' ) || ( chr == '@' ))
                {
                return false;
                }
            }
        return true;
        }

    /**
     * Each entry is "number text". Returns the number of the first entry whose text starts with
     * prefix, ignoring case: "7 red" with prefix "Re" gives 7. Entries without a space are
     * skipped, and a leading part that is not a number throws NumberFormatException from
     * Integer.parseInt.
     */
    public static int findIndexByPrefix( final String[] prefixes, final String prefix )
        {
        if ( prefix != null )
            {
            for ( int i = 0; i < prefixes.length; i++ )
                {
                final int separatorIndex = prefixes[ i ].indexOf( " " );
                if ( separatorIndex != -1 )
                    {
                    final int index = Integer.parseInt( prefixes[ i ].substring( 0, separatorIndex ));
                    if ( prefixes[ i ].substring( separatorIndex + 1 ).toLowerCase().startsWith( prefix.toLowerCase() ))
                        {
                        return index;
                        }
                    }
                }
            }
        return -1;
        }

    /*
     * Splits a date of the form a-b-c and a time of the form h:m into five integers.
     * Returns null if either string is blank or cannot be parsed.
     */
    public static int[] parseTimestamp( final String date, final String time )
        {
        try
            {
            if ( !isBlank( date ) && !isBlank( time ))
                {
                final int[] result = new int[ 5 ];
                final int firstSeparatorIndex = date.indexOf( "-" );
                if ( firstSeparatorIndex != -1 )
                    {
                    final int secondSeparatorIndex = date.indexOf( "-", firstSeparatorIndex + 1 );
                    if ( secondSeparatorIndex != -1 )
                        {
                        final int timeSeparatorIndex = time.indexOf( ":" );
                        if ( timeSeparatorIndex != -1 )
                            {
                            // The third date field and the minutes run to the end of their
                            // strings, so any trailing characters make parseInt throw and the
                            // method return null.
                            result[ 0 ] = Integer.parseInt( date.substring( 0, firstSeparatorIndex ));
                            result[ 1 ] = Integer.parseInt( date.substring( firstSeparatorIndex + 1, secondSeparatorIndex ));
                            result[ 2 ] = Integer.parseInt( date.substring( secondSeparatorIndex + 1 ));
                            result[ 3 ] = Integer.parseInt( time.substring( 0, timeSeparatorIndex ));
                            result[ 4 ] = Integer.parseInt( time.substring( timeSeparatorIndex + 1 ));
                            return result;
                            }
                        }
                    }
                }
            }
        catch ( final Exception e )
            {
            }
        return null;
        }

    /**
     * Cuts at the first dot: "abc.def.g" gives "abc"; text without a dot, or null, comes back
     * unchanged.
     */
    public static String stripSuffix( final String jid )
        {
        if ( jid != null )
            {
            final int dot = jid.indexOf( "." );
            if ( dot != -1 )
                {
                return jid.substring( 0, dot );
                }
            }
        return jid;
        }

    /**
     * Null or unparsable text gives defaultVal.
     */
    public static int parseIntOr( final String value, final int defaultVal )
        {
        if ( value != null )
            {
            try
                {
                return Integer.parseInt( value );
                }
            catch ( final Exception ignore )
                {
                }
            }
        return defaultVal;
        }

    /**
     * Returns a value from 0 to 10000 inclusive; a seed of -1 means an unseeded generator, and any
     * other seed repeats the same value on each call.
     */
    public static int randomInt( final int mode, final long seed )
        {
        Random r;
        if ( seed != -1 )
            {
            r = new Random( seed );
            }
        else
            {
            r = new Random();
            }
        return r.nextInt( 10001 );
        }

    /**
     * Converts one hex digit of either case to 0 to 15 by subtracting the character code of '0',
     * 'a' or 'A'; any other character gives -1.
     */
    private static byte hexDigitValue( final char digit )
        {
        if (( '0' <= digit ) && ( digit <= '9' ))
            {
            return ( byte ) (( byte ) digit - 48 );
            }
        if (( 'a' <= digit ) && ( digit <= 'f' ))
            {
            return ( byte ) (( byte ) digit - 97 + 10 );
            }
        if (( 'A' <= digit ) && ( digit <= 'F' ))
            {
            return ( byte ) (( byte ) digit - 65 + 10 );
            }
        return -1;
        }

    /**
     * Static accessor, with setLastUpdate below, for the otherwise private lastUpdate of a given
     * list.
     */
    static long getLastUpdate( final RosterList list )
        {
        return list.lastUpdate;
        }

    /**
     * Synchronized on the list object, like setSelectedIndex, getItem and getSelectedObject; paint
     * and handleKey lock the items vector instead.
     */
    public final synchronized int getSelectedIndex()
        {
        return this.selectedIndex;
        }

    public final int getContentHeight()
        {
        return this.contentHeight;
        }

    public final synchronized Object getSelectedObject()
        {
        return this.selectedItem;
        }

    /**
     * Both marquee helpers ignore their argument: reset returns 0 and advance moves marqueeOffset
     * by 2 pixels and returns the new value.
     */
    static int resetMarquee( final int value )
        {
        marqueeOffset = 0;
        return 0;
        }

    static int advanceMarquee( final int value )
        {
        return marqueeOffset += 2;
        }

    /**
     * True for null, empty or whitespace-only strings.
     */
    public static boolean isBlank( final String str )
        {
        if (( str != null ) && !str.trim().equals( "" ))
            {
            return false;
            }
        return true;
        }

    /**
     * A positive scrollY is put back to 0 so the list never sits below its top; then the avatar
     * and marquee follow the new selection.
     */
    public final void updateSelection()
        {
        if ( this.scrollY > 0 )
            {
            this.scrollY = 0;
            this.scrollAdjust = 0;
            }
        this.updateAvatar();
        this.startScrollTimer();
        }

    /**
     * Rebuilds rows but recomputes labels only for newly created views and layouts.
     */
    public final void refresh()
        {
        this.setCounts( false );
        }

    public final void setViewHeight( final int height )
        {
        this.contentHeight = height;
        }

    private static void drawAvatar( final MirroredGraphics g, final Image image, final int x, final int y )
        {
        g.drawImage( image, 4, y, 20 );
        }

    /**
     * Two lower-case hex characters per byte, high nibble first; the unsigned shift and mask give
     * the right digit for negative bytes, so 0xA0 (-96) gives "a0".
     */
    public static final String bytesToHex( final byte[] b )
        {
        final char[] c = new char[ b.length << 1 ];
        int j = 0;
        for ( int i = 0; i < b.length; i++ )
            {
            c[ j++ ] = HEX_DIGITS[ ( b[ i ] >>> 4 ) & 0xf ];
            c[ j++ ] = HEX_DIGITS[ b[ i ] & 0xf ];
            }
        return new String( c );
        }

    public static void fillRoundRect( final MirroredGraphics g, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight )
        {
        g.fillRoundRect( x, y, width, height, arcWidth, arcHeight );
        }

    /**
     * Drops pending avatar requests, then asks for one avatar for the current selection: the own
     * jid for the account row, or the bare jid of a RosterEntry below the last group header on
     * large screens; any other selection requests nothing.
     */
    public final void updateAvatar()
        {
        if ( AppController.getAvatarManager().hasPendingItems() )
            {
            AppController.getAvatarManager().clearPendingItems();
            }
        if ( this.selectedItem != null )
            {
            boolean requestAvatar = true;
            String jid = null;
            if ( !( this.selectedItem instanceof String ))
                {
                if ( AppState.isLargeScreen() && ( this.selectedItem instanceof RosterEntry ) && ( this.selectedIndex > this.lastGroupIndex ))
                    {
                    jid = RosterItem.toBareJid((( RosterEntry ) this.selectedItem ).jid );
                    }
                else
                    {
                    requestAvatar = false;
                    }
                }
            else
                {
                jid = AppState.getOwnJid();
                }
            if ( requestAvatar && ( jid != null ))
                {
                AppController.getAvatarManager().requestAvatar( jid );
                }
            }
        }

    /**
     * Presence 0 maps to onlineIcon, 2 awayIcon, 4 dndIcon and 5 invisibleIcon; other codes keep
     * the previous icon. Offline mode always shows offlineIcon.
     */
    public final void updateStatusIcon()
        {
        switch ( AppState.getCurrentAccount().presence )
            {
            case 0:
                this.statusIcon = onlineIcon;
                break;
            case 2:
                this.statusIcon = awayIcon;
                break;
            case 4:
                this.statusIcon = dndIcon;
                break;
            case 5:
                this.statusIcon = invisibleIcon;
                break;
            default:
                break;
            }
        if ( AppController.offlineMode )
            {
            this.statusIcon = offlineIcon;
            }
        }

    /**
     * Static, so it stops the text scroll shared by every list.
     */
    public static void cancelScrollTimer()
        {
        if ( scrollTimer != null )
            {
            scrollTimer.cancel();
            scrollTimer = null;
            }
        }

    static int getDefaultLimit()
        {
        return defaultLimit;
        }

    public static int getSeparatorWidth()
        {
        return 3;
        }

    /**
     * The list reports itself as not focusable and takes keys only through handleKey.
     */
    public final boolean isFocusable()
        {
        return false;
        }

    /**
     * Presence 1 to 4, or a notifiable item, gets the account icon for its network; any other
     * presence gets the scaled network icon.
     */
    private static Image getStatusImage( final RosterItem rosterItem )
        {
        switch ( rosterItem.getPresence() )
            {
            case 1:
            case 2:
            case 3:
            case 4:
                return UiHelper.getAccountIcon( rosterItem.getNetwork() );
            default:
                if ( rosterItem.isNotifiable() )
                    {
                    return UiHelper.getAccountIcon( rosterItem.getNetwork() );
                    }
                return UiHelper.getScaledIcon( rosterItem.getNetwork() );
            }
        }

    /**
     * Reads two characters per byte, high nibble first, so "1fa0" gives {0x1F, 0xA0}; the length
     * is expected to be even.
     */
    public static final byte[] hexToBytes( final String string )
        {
        int j = 0;
        final byte[] bytes = new byte[ string.length() / 2 ];
        final char[] chars = string.toCharArray();
        for ( int i = 0; i < string.length(); i += 2 )
            {
            bytes[ j ] = ( byte ) ((( hexDigitValue( chars[ i ] ) << 4 ) & 0xf0 ) | ( hexDigitValue( chars[ i + 1 ] ) & 0xf ));
            j++;
            }
        return bytes;
        }

    static long setLastUpdate( final RosterList list, final long lastUpdate )
        {
        list.lastUpdate = lastUpdate;
        return lastUpdate;
        }
    }
