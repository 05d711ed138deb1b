/*
 * Singleton PelneVelHelper bound to the makeup collection channel id.
 */
package app.pelnevel

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.unit.pelnevel.PelneVelHelper

object PelneVelNetworkHelper :
    PelneVelHelper("PelneVelNetworkHelper", ChannelUnit.makeupCollectionChannelId)
