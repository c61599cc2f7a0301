/*
 * Wraps one MIDI Player loaded from /res/<name>.mid. loadMusic creates it, startMusic and
 * stopMusic start and stop it, and releasePlayer frees it. Errors are printed and swallowed, so
 * the player can still be null after loadMusic.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
  public Player player;
  
  public final Player loadMusic(String name, int loopCount)
  {
    DataInputStream stream = null;
    try
    {
      // The stream is opened even when a player exists. Only the first load since the last
      // releasePlayer builds a player, so other names are ignored until then.
      stream = new DataInputStream("".getClass().getResourceAsStream("/res/" + name + ".mid"));
      if (this.player == null)
      {
        this.player = Manager.createPlayer(stream, "audio/midi");
        this.player.setLoopCount(loopCount);
        this.player.realize();
        this.player.prefetch();
      }
      stream.close();
    }
    catch (Exception e)
    {
      System.out.println("loadMusic error...");
      try
      {
        stream.close();
      }
      catch (Exception ex) {}
    }
    return this.player;
  }
  
  public final void startMusic()
  {
    try
    {
      if (this.player != null)
      {
        // The player is prefetched before start when it is still in the REALIZED (200) or
        // UNREALIZED (100) state.
        if ((this.player.getState() == 200) || (this.player.getState() == 100)) {
          this.player.prefetch();
        }
        this.player.start();
      }
    }
    catch (Exception e)
    {
      System.out.println("startMusic error...");
    }
  }
  
  public final void stopMusic()
  {
    try
    {
      if (this.player != null) {
        this.player.stop();
      }
    }
    catch (Exception e)
    {
      System.out.println("stopMusic error...");
    }
  }
  
  /**
   * Stops and frees any player and always returns null, so the next loadMusic builds a new one.
   */
  public final Player releasePlayer()
  {
    if (this.player != null)
    {
      stopMusic();
      this.player.deallocate();
      this.player.close();
    }
    this.player = null;
    return this.player;
  }
}
